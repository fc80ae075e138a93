package com.telronor.smart.calories;

public class FoodEntry
{
	private int servings, category, rank;
	private long foodId, timestamp;
	private float calories;
	private String name;
	
	/**
	 * rank is not set here, so getRank returns 0 for every entry built by this constructor.
	 */
	FoodEntry(long foodId, String name, float calories, int servings, long timestamp, int category) 
	{
		this.foodId = foodId;
		this.servings = servings;
		this.calories = calories;
		this.name = name;
		this.timestamp = timestamp;
		this.category = category;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public long getFoodId() {
		return foodId;
	}
	
	public int getServings() {
		return servings;
	}
	
	public float getCalories() {
		return calories;
	}
	
	public int getCategory() {
		return category;
	}
	
	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}
	
}
