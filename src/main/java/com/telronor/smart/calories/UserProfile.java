package com.telronor.smart.calories;

/**
 * Mutable holder for profile settings and measurements; fields are package-private, so
 * same-package code can bypass the accessors.
 */
public class UserProfile
{
    int activityLevel = 0;
    long birthDate = 0L;
    int dailyGoal = 0;
    float height = 0.0f;
    boolean imperialUnits = false;
    boolean male = false;
    long startDate = 0L;
    long goalDate = 0L;
    float targetWeight = 0.0f;
    float weight = 0.0f;
    int selectedIndex = 0;
    /**
     * Starts at 1; only the full constructor replaces it, and no setter exists.
     */
    long version = 1L;
    
    public UserProfile() {
        this.dailyGoal = 0;
    }
    
    /**
     * Argument order differs from the field declaration order, so check positions when calling.
     */
    UserProfile(final long version, final boolean imperialUnits, final long birthDate, final boolean male, final int activityLevel, final float height, final float weight, final float targetWeight, final long startDate, final long goalDate, final int dailyGoal, final int selectedIndex) {
        this.version = version;
        this.imperialUnits = imperialUnits;
        this.birthDate = birthDate;
        this.male = male;
        this.activityLevel = activityLevel;
        this.height = height;
        this.weight = weight;
        this.targetWeight = targetWeight;
        this.startDate = startDate;
        this.goalDate = goalDate;
        this.dailyGoal = dailyGoal;
        this.selectedIndex = selectedIndex;
    }
    
    /**
     * Clamps a negative level to 0 and stores it, so this getter changes the object. Values above
     * the expected range are returned unchanged.
     */
    public int getActivityLevel() {
        if (this.activityLevel < 0) {
            this.activityLevel = 0;
        }
        return this.activityLevel;
    }
    
    public long getBirthDate() {
        return this.birthDate;
    }
    
    public int getDailyGoal() {
        return this.dailyGoal;
    }
    
    public long getGoalDate() {
        return this.goalDate;
    }
    
    public float getHeight() {
        return this.height;
    }
    
    public int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public long getStartDate() {
        return this.startDate;
    }
    
    public float getTargetWeight() {
        return this.targetWeight;
    }
    
    public float getWeight() {
        return this.weight;
    }
    
    public boolean isImperialUnits() {
        return this.imperialUnits;
    }
    
    public boolean isMale() {
        return this.male;
    }
    
    public void setActivityLevel(final int activityLevel) {
        this.activityLevel = activityLevel;
    }
    
    public void setDailyGoal(final int dailyGoal) {
        this.dailyGoal = dailyGoal;
    }
    
    public void setGoalDate(final long goalDate) {
        this.goalDate = goalDate;
    }
    
    public void setHeight(final float height) {
        this.height = height;
    }
    
    public void setImperialUnits(final boolean imperialUnits) {
        this.imperialUnits = imperialUnits;
    }
    
    public void setMale(final boolean male) {
        this.male = male;
    }
    
    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public void setStartDate(final long startDate) {
        this.startDate = startDate;
    }
    
    public void setTargetWeight(final float targetWeight) {
        this.targetWeight = targetWeight;
    }
    
    public void setWeight(final float weight) {
        this.weight = weight;
    }
}
