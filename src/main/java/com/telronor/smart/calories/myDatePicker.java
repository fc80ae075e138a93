/*
 * Lets the user pick a date and returns it to the caller. onCreate reads the starting date from
 * the "CurrentDate" long extra, in milliseconds, and shows it when its year, month and day pass a
 * range check. OK returns the chosen day, with hour, minute and second set to zero, as
 * milliseconds in "CurrentDate" together with errorFlag under "ERROR". Cancel returns
 * RESULT_CANCELED with no data.
 */
package com.telronor.smart.calories;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

public class myDatePicker extends Activity implements View.OnClickListener {
	
	public long currentDate;
	int errorFlag = 0;
	
	public void onClick(View v) {
	    // Both buttons and the DatePicker share this handler; ids other than buttonOK and
	    // buttonCancel do nothing.
	    switch (v.getId()) {
	    case R.id.buttonOK:
	    	DatePicker datePickerNew= (DatePicker) findViewById(R.id.datePicker);
	    	int newYear = datePickerNew.getYear();
	    	int newMonth = datePickerNew.getMonth();
	    	int newDay = datePickerNew.getDayOfMonth();
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(newYear, newMonth, newDay, 0, 0, 0);
			Intent intent = new Intent((String) null, (Uri) null); 
		    intent.putExtra("CurrentDate",cal.getTimeInMillis());
		    intent.putExtra("ERROR",this.errorFlag);    
		    setResult(RESULT_OK, intent);
	        finish();
	        break;
	    case R.id.buttonCancel:
	    	setResult(RESULT_CANCELED);
	        finish();
	      break;
	    }
	  }

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.date_picker);
	    Button buttonOK= (Button) this.findViewById(R.id.buttonOK);
	    buttonOK.setOnClickListener(this);
	    Button buttonCancel= (Button) this.findViewById(R.id.buttonCancel);
	    buttonCancel.setOnClickListener(this);
	    DatePicker datePicker= (DatePicker) findViewById(R.id.datePicker);
	    datePicker.setOnClickListener(this);
	    
	    try
        {
        	// A missing extra reads as 0, the epoch, whose date passes the range check below.
        	currentDate = getIntent().getLongExtra("CurrentDate",0);
	    	Calendar cal = Calendar.getInstance();
	    	cal.setTimeInMillis(currentDate);
	    	int y, m, d;
	    	y = cal.get(Calendar.YEAR);
	    	m = cal.get(Calendar.MONTH);
	    	d = cal.get(Calendar.DAY_OF_MONTH);
	    	
	    	// If any field is out of range, the picker keeps its default date.
	    	if ((y>=1900 && y<=2100) &&
	   		     (m>=0 && m<12) &&
	   		     (d>0 && d<=31)) {
		    	datePicker.init(y, m, d, null);
	    	}
        }
        catch(Exception ex)
        {
        	// Any failure while reading the date is reported back as 1 under "ERROR" when OK is
        	// pressed.
        	errorFlag = 1;
        }
	} 

}
