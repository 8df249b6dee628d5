/*
 * Holds a retailer description plus an opening and closing time string for each day of the week.
 * Each day setter accepts any object, stores its toString form and ignores null. A day field
 * therefore stays null unless a non-null value was given. Only the description has a getter, so
 * the day values can be written but not read back here.
 */
package com.galderix.f2d.api.request;

public class UpdateRetailerRequest
{
    private String description;

    /**
     * Each day has a from and a till field, and both start as null. A field stays null unless its
     * setter receives a non-null value, so unset days remain null.
     */
    private String monday_from = null;
    private String monday_till = null;
    private String tuesday_from = null;
    private String tuesday_till = null;
    private String wednesday_from = null;
    private String wednesday_till = null;
    private String thursday_from = null;
    private String thursday_till = null;
    private String friday_from = null;
    private String friday_till = null;
    private String saturday_from = null;
    private String saturday_till = null;
    private String sunday_from = null;
    private String sunday_till = null;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Stores the argument's toString form, so the String "09:00" stays "09:00" and the Integer 9
     * becomes "9". A null argument is ignored and leaves any earlier value in place rather than
     * clearing it.
     */
    public void setMonday_from(Object monday_from)
    {
        if (monday_from != null)
        {
            this.monday_from = monday_from.toString();
        }
    }

    public void setMonday_till(Object monday_till)
    {
        if (monday_till != null)
        {
            this.monday_till = monday_till.toString();
        }
    }

    /**
     * Every remaining day setter repeats the setMonday_from pattern for its own field: toString on
     * non-null input, no change on null.
     */
    public void setTuesday_from(Object tuesday_from)
    {
        if (tuesday_from != null)
        {
            this.tuesday_from = tuesday_from.toString();
        }
    }

    public void setTuesday_till(Object tuesday_till)
    {
        if (tuesday_till != null)
        {
            this.tuesday_till = tuesday_till.toString();
        }
    }

    public void setWednesday_from(Object wednesday_from)
    {
        if (wednesday_from != null)
        {
            this.wednesday_from = wednesday_from.toString();
        }
    }

    public void setWednesday_till(Object wednesday_till)
    {
        if (wednesday_till != null)
        {
            this.wednesday_till = wednesday_till.toString();
        }
    }

    public void setThursday_from(Object thursday_from)
    {
        if (thursday_from != null)
        {
            this.thursday_from = thursday_from.toString();
        }
    }

    public void setThursday_till(Object thursday_till)
    {
        if (thursday_till != null)
        {
            this.thursday_till = thursday_till.toString();
        }
    }

    public void setFriday_from(Object friday_from)
    {
        if (friday_from != null)
        {
            this.friday_from = friday_from.toString();
        }
    }

    public void setFriday_till(Object friday_till)
    {
        if (friday_till != null)
        {
            this.friday_till = friday_till.toString();
        }
    }

    public void setSaturday_from(Object saturday_from)
    {
        if (saturday_from != null)
        {
            this.saturday_from = saturday_from.toString();
        }
    }

    public void setSaturday_till(Object saturday_till)
    {
        if (saturday_till != null)
        {
            this.saturday_till = saturday_till.toString();
        }
    }

    public void setSunday_from(Object sunday_from)
    {
        if (sunday_from != null)
        {
            this.sunday_from = sunday_from.toString();
        }
    }

    /**
     * As with every day setter, once a value is set it cannot be reset to null through this class.
     */
    public void setSunday_till(Object sunday_till)
    {
        if (sunday_till != null)
        {
            this.sunday_till = sunday_till.toString();
        }
    }
}
