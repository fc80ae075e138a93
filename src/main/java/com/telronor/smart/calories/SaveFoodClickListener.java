package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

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
        int period = activity.periodSpinner.getSelectedItemPosition();
        int portionPickerId = activity.portionSpinner.getSelectedItemPosition();
        // The "_id" entry of the meal item at the spinner position must be a numeric string, or
        // parseInt throws NumberFormatException before anything is saved.
        int portionCode = Integer.parseInt(activity.servingSizes.get(portionPickerId).get("_id"));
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
        AppDatabase.insertFoodLog(activity.foodCode, activity.foodDate, period, portionCode, weight, activity.descrCode);

        Cursor cursor = AppDatabase.getEquivalentRow(String.valueOf(activity.foodCode));
        cursor.moveToFirst();
        // Stored values are per 100 g; scale them to the logged weight
        float energyWgt = AppDatabase.getCalories(activity.foodCode);
        // For example, energy 250 at weight 60 gives 250 × 60 / 100 = 150.
        energyWgt = (energyWgt * weight) / 100F;
        // With no nutrient row, no nutrients are saved, but the activity still finishes with a
        // result.
        if (cursor.moveToFirst()) {
            float vegetablesWgt = (cursor.getFloat(2) * weight) / 100F;
            float fruitsWgt = (cursor.getFloat(3) * weight) / 100F;
            float dairyWgt = (cursor.getFloat(4) * weight) / 100F;
            float grainsWgt = (cursor.getFloat(1) * weight) / 100F;
            // Columns 5 to 9 are M_MPF, M_NUTSD, M_SOY, LEGUMES and M_EGG: their sum is the protein
            // foods total, the same sum getDailyTotals adds for a previewed food. Each part is also
            // stored in its own column.
            float proteinFoodsWgt = (cursor.getFloat(5) + cursor.getFloat(6) + cursor.getFloat(7)
                    + cursor.getFloat(8) + cursor.getFloat(9)) * weight / 100F;
            float nutsSeedsWgt = (cursor.getFloat(6) * weight) / 100F;
            float soyWgt = (cursor.getFloat(7) * weight) / 100F;
            float legumesWgt = (cursor.getFloat(8) * weight) / 100F;
            float eggsWgt = (cursor.getFloat(9) * weight) / 100F;
            // Added sugar gets an extra factor of 16.67. For example, 80 at weight 50 gives 80 ×
            // 0.5 × 16.67 ≈ 666.8.
            float addedSugarWgt = cursor.getFloat(10) * (weight / 100F) * 16.67F;
            float oilsWgt = (cursor.getFloat(11) * weight) / 100F;
            float solidFatsWgt = cursor.getFloat(12) * (weight / 100F);
            float alcoholicBevWgt = (cursor.getFloat(13) * weight) / 100F;
            float cheeseWgt = (cursor.getFloat(14) * weight) / 100F;
            float milkWgt = (cursor.getFloat(15) * weight) / 100F;
            float yogurtWgt = (cursor.getFloat(16) * weight) / 100F;
            float citrusMelonBerryWgt = (cursor.getFloat(17) * weight) / 100F;
            float otherFruitWgt = (cursor.getFloat(18) * weight) / 100F;
            float refinedGrainsWgt = (cursor.getFloat(19) * weight) / 100F;
            float wholeGrainsWgt = (cursor.getFloat(20) * weight) / 100F;
            float fishHighN3Wgt = (cursor.getFloat(21) * weight) / 100F;
            float fishLowN3Wgt = (cursor.getFloat(22) * weight) / 100F;
            float franksWgt = (cursor.getFloat(23) * weight) / 100F;
            float organMeatWgt = (cursor.getFloat(24) * weight) / 100F;
            float poultryWgt = (cursor.getFloat(25) * weight) / 100F;
            float darkGreenVegWgt = (cursor.getFloat(26) * weight) / 100F;
            float orangeVegWgt = (cursor.getFloat(27) * weight) / 100F;
            float otherVegWgt = (cursor.getFloat(28) * weight) / 100F;
            float potatoWgt = (cursor.getFloat(29) * weight) / 100F;
            float starchyVegWgt = (cursor.getFloat(30) * weight) / 100F;
            float tomatoWgt = (cursor.getFloat(31) * weight) / 100F;
            float meatWgt = (cursor.getFloat(32) * weight) / 100F;
            float noFatDairyWgt = 0.0F;
            float lowFatDairyWgt = 0.0F;
            float reducedFatDairyWgt = 0.0F;
            float fullFatDairyWgt = 0.0F;
            // Float division by zero dairy does not throw. A positive sum gives Infinity and takes
            // this branch, while 0/0 gives NaN, which fails every comparison. At most one of the
            // four dairy fat values is set.
            if ((grainsWgt + proteinFoodsWgt + vegetablesWgt + fruitsWgt) / dairyWgt > 0.15F) {
                fullFatDairyWgt = dairyWgt;
            } else if ((milkWgt + yogurtWgt) / dairyWgt > 0.85F) {
                // Solid fat bands: up to 0.3 is no fat, up to 1.5 low fat, up to 2.5 reduced fat,
                // and anything above that full fat.
                if (solidFatsWgt <= 0.3F) {
                    noFatDairyWgt = milkWgt + yogurtWgt;
                } else if (solidFatsWgt > 0.3F && solidFatsWgt <= 1.5F) {
                    lowFatDairyWgt = milkWgt + yogurtWgt;
                } else if (solidFatsWgt > 1.5F && solidFatsWgt <= 2.5F) {
                    reducedFatDairyWgt = milkWgt + yogurtWgt;
                } else {
                    fullFatDairyWgt = milkWgt + yogurtWgt;
                }
            }

            // A negative weight stores no nutrients
            if (weight < 0.0F) {
                vegetablesWgt = 0.0F;
                fruitsWgt = 0.0F;
                dairyWgt = 0.0F;
                grainsWgt = 0.0F;
                proteinFoodsWgt = 0.0F;
                nutsSeedsWgt = 0.0F;
                soyWgt = 0.0F;
                legumesWgt = 0.0F;
                eggsWgt = 0.0F;
                alcoholicBevWgt = 0.0F;
                cheeseWgt = 0.0F;
                milkWgt = 0.0F;
                yogurtWgt = 0.0F;
                citrusMelonBerryWgt = 0.0F;
                otherFruitWgt = 0.0F;
                refinedGrainsWgt = 0.0F;
                wholeGrainsWgt = 0.0F;
                fishHighN3Wgt = 0.0F;
                fishLowN3Wgt = 0.0F;
                franksWgt = 0.0F;
                organMeatWgt = 0.0F;
                poultryWgt = 0.0F;
                darkGreenVegWgt = 0.0F;
                orangeVegWgt = 0.0F;
                otherVegWgt = 0.0F;
                potatoWgt = 0.0F;
                starchyVegWgt = 0.0F;
                tomatoWgt = 0.0F;
                meatWgt = 0.0F;
                noFatDairyWgt = 0.0F;
                lowFatDairyWgt = 0.0F;
                reducedFatDairyWgt = 0.0F;
                fullFatDairyWgt = 0.0F;
            }
            // The argument order differs from the cursor's column order. Keep it aligned with the
            // insertEquivLog parameters when adding a nutrient.
            AppDatabase.insertEquivLog(activity.foodCode, grainsWgt, vegetablesWgt, fruitsWgt, dairyWgt, proteinFoodsWgt,
                    addedSugarWgt, oilsWgt, solidFatsWgt, activity.foodDate, weight,
                    energyWgt, alcoholicBevWgt, cheeseWgt, milkWgt,
                    yogurtWgt, citrusMelonBerryWgt, otherFruitWgt, refinedGrainsWgt, wholeGrainsWgt,
                    legumesWgt, eggsWgt, fishHighN3Wgt, fishLowN3Wgt, franksWgt,
                    meatWgt, nutsSeedsWgt, soyWgt, organMeatWgt, poultryWgt, darkGreenVegWgt,
                    orangeVegWgt, otherVegWgt, potatoWgt, starchyVegWgt, tomatoWgt,
                    noFatDairyWgt, lowFatDairyWgt, reducedFatDairyWgt,
                    fullFatDairyWgt);
        }
        cursor.close();
        // The weight is truncated for the event value, so 62.7 is sent as 62.
        EasyTracker.getTracker().sendEvent("Food log", "save food", activity.mealName, Long.valueOf((long) weight));
        // An empty intent that only carries extras back to the caller.
        Intent intent = new Intent((String) null, (Uri) null);
        intent.putExtra("currentValues", activity.nutrientValues);
        intent.putExtra("resultValues", activity.resultValues);
        intent.putExtra("CURRENT_GRAPH", RecordActivity.currentGraph);
        intent.putExtra("CurrentDate", activity.foodDate);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

}
