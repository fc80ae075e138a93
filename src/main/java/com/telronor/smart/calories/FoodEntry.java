/*
 * Value holder for one logged food: its food code, name, weight, period, log id and description
 * code are set by the constructor and read through getters. The class has no setters, so an entry
 * does not change after it is built.
 */
package com.telronor.smart.calories;

public class FoodEntry
{
	private int period, descrCode, portionCode;
	private long foodCode, logId;
	private float weight;
	private String name;
	
	/**
	 * portionCode is not set here, so getPortionCode returns 0 for every entry built by this
	 * constructor.
	 */
	FoodEntry(long foodCode, String name, float weight, int period, long logId, int descrCode) 
	{
		this.foodCode = foodCode;
		this.period = period;
		this.weight = weight;
		this.name = name;
		this.logId = logId;
		this.descrCode = descrCode;
	}
	
	public long getLogId() {
		return logId;
	}
	
	public long getFoodCode() {
		return foodCode;
	}
	
	public int getPeriod() {
		return period;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public int getDescrCode() {
		return descrCode;
	}
	
	public String getName() {
		return name;
	}

	public int getPortionCode() {
		return portionCode;
	}
	
}
