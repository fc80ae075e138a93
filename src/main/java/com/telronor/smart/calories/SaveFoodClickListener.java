package com.telronor.smart.calories;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

/**
 * Saves the chosen portion of the current food. Any earlier amount is removed first. The scaled
 * nutrients are stored, and the activity then finishes with the chart values for its caller.
 */
class SaveFoodClickListener implements View.OnClickListener {
    final RecordActivity activity;

    SaveFoodClickListener(RecordActivity recordActivity) {
        activity = recordActivity;
    }

    public void onClick(View view) {
        int layoutId = activity.periodSpinner.getSelectedItemPosition();
        int portionPickerId = activity.portionSpinner.getSelectedItemPosition();
        // The "_id" entry of the meal item at the spinner position must be a numeric string, or
        // parseInt throws NumberFormatException before anything is saved.
        int itemId = Integer.parseInt((String)((HashMap) activity.servingSizes.get(portionPickerId)).get("_id"));
        activity.portionCursor.moveToPosition(portionPickerId);
        // The variable is reused. The cursor was positioned with the spinner index; from here it
        // holds the picker index into portionAmounts.
        portionPickerId = activity.portionPicker.getCurrent();
        float weight = Float.parseFloat(activity.portionAmounts[portionPickerId]);
        // Portion amount times the unit weight in column 1. For example, amount 2 with column 1
        // "30" gives 60.
        weight = Float.parseFloat(activity.portionCursor.getString(1)) * weight;
        // An earlier amount exists: take it out before the new one is added
        if (activity.oldFoodWeight != 0.0F) {
            // This runs before addEntry, so the totals never hold both the old and the new amount.
            // Removal uses the stored period and amount, not the ones just picked.
            AppDatabase.deleteFoodLog(activity.foodCode, activity.foodDate, activity.selectedPeriod, activity.oldFoodWeight);
            AppDatabase.deleteEquivLog(activity.foodCode, activity.foodDate, activity.oldFoodWeight);
        }
        AppDatabase.insertFoodLog(activity.foodCode, activity.foodDate, layoutId, itemId, weight, activity.descrCode);

        Cursor cursor = AppDatabase.getEquivalentRow(String.valueOf(activity.foodCode));
        cursor.moveToFirst();
        // Stored values are per 100 g; scale them to the logged weight
        float energyWgt = AppDatabase.getCalories(activity.foodCode);
        // For example, energy 250 at weight 60 gives 250 × 60 / 100 = 150.
        energyWgt = (energyWgt * weight) / 100F;
        // With no nutrient row, no nutrients are saved, but the activity still finishes with a
        // result.
        if (cursor.moveToFirst()) {
            float carbohydrateWgt = (cursor.getFloat(2) * weight) / 100F;
            float proteinWgt = (cursor.getFloat(3) * weight) / 100F;
            float fibreWgt = (cursor.getFloat(4) * weight) / 100F;
            float fatWgt = (cursor.getFloat(1) * weight) / 100F;
            // Columns 5 to 9 are M_MPF, M_NUTSD, M_SOY, LEGUMES and M_EGG: their sum is the protein
            // foods total, the same sum getDailyTotals adds for a previewed food. Each part is also
            // stored in its own column.
            float monoWgt = (cursor.getFloat(5) + cursor.getFloat(6) + cursor.getFloat(7)
                    + cursor.getFloat(8) + cursor.getFloat(9)) * weight / 100F;
            float satWgt = (cursor.getFloat(6) * weight) / 100F;
            float transWgt = (cursor.getFloat(7) * weight) / 100F;
            float polyWgt = (cursor.getFloat(8) * weight) / 100F;
            float omega3Wgt = (cursor.getFloat(9) * weight) / 100F;
            // Water gets an extra factor of 16.67. For example, 80 at weight 50 gives 80 × 0.5 ×
            // 16.67 ≈ 666.8.
            float waterWgt = cursor.getFloat(10) * (weight / 100F) * 16.67F;
            float alchoholWgt = (cursor.getFloat(11) * weight) / 100F;
            float caffeineWgt = cursor.getFloat(12) * (weight / 100F);
            float theobromineWgt = (cursor.getFloat(13) * weight) / 100F;
            float sodiumWgt = (cursor.getFloat(14) * weight) / 100F;
            float potasiumWgt = (cursor.getFloat(15) * weight) / 100F;
            float calciumWgt = (cursor.getFloat(16) * weight) / 100F;
            float chlorideWgt = (cursor.getFloat(17) * weight) / 100F;
            float magnesiumWgt = (cursor.getFloat(18) * weight) / 100F;
            float ironWgt = (cursor.getFloat(19) * weight) / 100F;
            float phosphorousWgt = (cursor.getFloat(20) * weight) / 100F;
            float sulfurWgt = (cursor.getFloat(21) * weight) / 100F;
            float iodideWgt = (cursor.getFloat(22) * weight) / 100F;
            float fluorideWgt = (cursor.getFloat(23) * weight) / 100F;
            float omega6Wgt = (cursor.getFloat(24) * weight) / 100F;
            float omega9WGt = (cursor.getFloat(25) * weight) / 100F;
            float vitaminAWgt = (cursor.getFloat(26) * weight) / 100F;
            float vitaminEWgt = (cursor.getFloat(27) * weight) / 100F;
            float vitaminDWgt = (cursor.getFloat(28) * weight) / 100F;
            float vitaminCWgt = (cursor.getFloat(29) * weight) / 100F;
            float vitaminKWgt = (cursor.getFloat(30) * weight) / 100F;
            float seleniumWgt = (cursor.getFloat(31) * weight) / 100F;
            float folateWgt = (cursor.getFloat(32) * weight) / 100F;
            float poorIodineWgt = 0.0F;
            float adequateIodineWgt = 0.0F;
            float deficientIodineWgt = 0.0F;
            float excessiveIodineWgt = 0.0F;
            // Float division by zero fibre does not throw. A positive sum gives Infinity and takes
            // this branch, while 0/0 gives NaN, which fails every comparison. At most one of the
            // four iodine values is set.
            if ((fatWgt + monoWgt + carbohydrateWgt + proteinWgt) / fibreWgt > 0.15F) {
                excessiveIodineWgt = fibreWgt;
            } else if ((potasiumWgt + calciumWgt) / fibreWgt > 0.85F) {
                // Caffeine bands: up to 0.3 is poor, up to 1.5 adequate, up to 2.5 deficient, and
                // anything above that excessive.
                if (caffeineWgt <= 0.3F) {
                    poorIodineWgt = potasiumWgt + calciumWgt;
                } else if (caffeineWgt > 0.3F && caffeineWgt <= 1.5F) {
                    adequateIodineWgt = potasiumWgt + calciumWgt;
                } else if (caffeineWgt > 1.5F && caffeineWgt <= 2.5F) {
                    deficientIodineWgt = potasiumWgt + calciumWgt;
                } else {
                    excessiveIodineWgt = potasiumWgt + calciumWgt;
                }
            }

            // A negative weight stores no nutrients
            if (weight < 0.0F) {
                carbohydrateWgt = 0.0F;
                proteinWgt = 0.0F;
                fibreWgt = 0.0F;
                fatWgt = 0.0F;
                monoWgt = 0.0F;
                satWgt = 0.0F;
                transWgt = 0.0F;
                polyWgt = 0.0F;
                omega3Wgt = 0.0F;
                theobromineWgt = 0.0F;
                sodiumWgt = 0.0F;
                potasiumWgt = 0.0F;
                calciumWgt = 0.0F;
                chlorideWgt = 0.0F;
                magnesiumWgt = 0.0F;
                ironWgt = 0.0F;
                phosphorousWgt = 0.0F;
                sulfurWgt = 0.0F;
                iodideWgt = 0.0F;
                fluorideWgt = 0.0F;
                omega6Wgt = 0.0F;
                omega9WGt = 0.0F;
                vitaminAWgt = 0.0F;
                vitaminEWgt = 0.0F;
                vitaminDWgt = 0.0F;
                vitaminCWgt = 0.0F;
                vitaminKWgt = 0.0F;
                seleniumWgt = 0.0F;
                folateWgt = 0.0F;
                poorIodineWgt = 0.0F;
                adequateIodineWgt = 0.0F;
                deficientIodineWgt = 0.0F;
                excessiveIodineWgt = 0.0F;
            }
            // The argument order differs from the cursor's column order. Keep it aligned with the
            // saveFoodNutrients parameters when adding a nutrient.
            AppDatabase.insertEquivLog(activity.foodCode, fatWgt, carbohydrateWgt, proteinWgt, fibreWgt, monoWgt,
                    waterWgt, alchoholWgt, caffeineWgt, activity.foodDate, weight,
                    energyWgt, theobromineWgt, sodiumWgt, potasiumWgt,
                    calciumWgt, chlorideWgt, magnesiumWgt, ironWgt, phosphorousWgt,
                    polyWgt, omega3Wgt, sulfurWgt, iodideWgt, fluorideWgt,
                    folateWgt, satWgt, transWgt, omega6Wgt, omega9WGt, vitaminAWgt,
                    vitaminEWgt, vitaminDWgt, vitaminCWgt, vitaminKWgt, seleniumWgt,
                    poorIodineWgt, adequateIodineWgt, deficientIodineWgt,
                    excessiveIodineWgt);
        }
        cursor.close();
        // The weight is truncated for the event value, so 62.7 is sent as 62.
        EasyTracker.getTracker().sendEvent("Food log", "save food", activity.mealName, Long.valueOf((long) weight));
        // An empty intent that only carries extras back to the caller. Result code -1 is
        // RESULT_OK.
        Intent intent = new Intent((String) null, (Uri) null);
        intent.putExtra("currentValues", activity.nutrientValues);
        intent.putExtra("resultValues", activity.resultValues);
        intent.putExtra("CURRENT_GRAPH", RecordActivity.currentGraph);
        intent.putExtra("CurrentDate", activity.foodDate);
        activity.setResult(-1, intent);
        activity.finish();
    }

}
