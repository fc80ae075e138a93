/*
 * Mutable holder for one user's settings and body figures: units, sex, activity level, height,
 * weight and target weight, birthday, daily goal, food profile, launch count and a version number.
 * It does no unit conversion or validation, apart from clamping a negative activity level.
 */
package com.telronor.smart.calories;

public class UserProfile
{
    int activityLevel = 0;
    long age = 0L;
    int dailyGoal = 0;
    float height = 0.0f;
    boolean metricUnits = false;
    boolean male = false;
    long launches = 0L;
    /**
     * Milliseconds since the epoch; 0 is the value AppUtils.formatBirthday shows as the
     * placeholder.
     */
    long birthday = 0L;
    float targetWeight = 0.0f;
    float weight = 0.0f;
    int foodProfile = 0;
    /**
     * Defaults to 1 with the no-argument constructor; the full constructor takes it as its first
     * argument.
     */
    long version = 1L;
    
    /**
     * Every field keeps its initializer: zeros, false flags and version 1, so dailyGoal stays 0.
     */
    public UserProfile() {
        this.dailyGoal = 0;
    }
    
    /**
     * Parameters follow a different order from the field declarations; swapping neighbours of the
     * same type, such as height and weight, still compiles.
     */
    UserProfile(final long version, final boolean metricUnits, final long age, final boolean male, final int activityLevel, final float height, final float weight, final float targetWeight, final long launches, final long birthday, final int dailyGoal, final int foodProfile) {
        this.version = version;
        this.metricUnits = metricUnits;
        this.age = age;
        this.male = male;
        this.activityLevel = activityLevel;
        this.height = height;
        this.weight = weight;
        this.targetWeight = targetWeight;
        this.launches = launches;
        this.birthday = birthday;
        this.dailyGoal = dailyGoal;
        this.foodProfile = foodProfile;
    }
    
    /**
     * Clamps a negative level to 0 and writes it back, so this getter can change the field; values
     * above any range pass through unchanged.
     */
    public int getActivityLevel() {
        if (this.activityLevel < 0) {
            this.activityLevel = 0;
        }
        return this.activityLevel;
    }
    
    public long getAge() {
        return this.age;
    }
    
    public int getDailyGoal() {
        return this.dailyGoal;
    }
    
    public long getBirthday() {
        return this.birthday;
    }
    
    public float getHeight() {
        return this.height;
    }
    
    public int getFoodProfile() {
        return this.foodProfile;
    }
    
    public long getLaunches() {
        return this.launches;
    }
    
    public float getTargetWeight() {
        return this.targetWeight;
    }
    
    public float getWeight() {
        return this.weight;
    }
    
    public boolean isMetricUnits() {
        return this.metricUnits;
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
    
    public void setBirthday(final long birthday) {
        this.birthday = birthday;
    }
    
    public void setHeight(final float height) {
        this.height = height;
    }
    
    public void setMetricUnits(final boolean metricUnits) {
        this.metricUnits = metricUnits;
    }
    
    public void setMale(final boolean male) {
        this.male = male;
    }
    
    public void setFoodProfile(final int foodProfile) {
        this.foodProfile = foodProfile;
    }
    
    public void setLaunches(final long launches) {
        this.launches = launches;
    }
    
    public void setTargetWeight(final float targetWeight) {
        this.targetWeight = targetWeight;
    }
    
    public void setWeight(final float weight) {
        this.weight = weight;
    }
}
