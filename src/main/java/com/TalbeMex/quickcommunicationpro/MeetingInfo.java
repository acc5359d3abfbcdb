package com.TalbeMex.quickcommunicationpro;

/**
 * This class is used as java bean to store the details of a meeting:
 * id, name, time, address, description, latitude and longitude.
 * Its getter and setter methods are used to get and set these values.
 */
public class MeetingInfo {
		
    /**
     * All fields are plain text, latitude and longitude included. An empty string means the value
     * is not available: the description screen shows N/A or hides the map link.
     */
    private String meetingId;
    private String meetingName;
    private String meetingTime;
    private String meetingAddress;
    private String meetingDescription;
    private String meetingLatitude;
    private String meetingLongitude;
    

    /**
     * Fields start empty rather than null, so callers can test them with equals("").
     */
    public MeetingInfo() 
    {
		//initialize all vars to empty strings
		this.meetingId = "";		
		this.meetingName = "";
		this.meetingTime = "";
		this.meetingAddress = "";
		this.meetingDescription = "";	
		this.meetingLatitude = "";
		this.meetingLongitude = "";
		
    }

    /**
     * Arguments are stored as given. A null here is kept and is not turned into an empty string.
     */
    public MeetingInfo(String id, String name, String time, String address, String description, String latitude, String longitude) 
    {
  		this.meetingId = id;		
  		this.meetingName = name;
  		this.meetingTime = time;
  		this.meetingAddress = address;
  		this.meetingDescription = description;	
  		this.meetingLatitude = latitude;
  		this.meetingLongitude = longitude;
    }

    /**
     * Returns string representation of entity
     */
    @Override
    public String toString() {
        // The id is left out. A meeting named "Review" at "10:00" starts with "Name: Review\nTime:
        // 10:00", followed by one line per remaining field.
        String description = "";
        description += "Name: " + this.meetingName;
        description += "\nTime: " + this.meetingTime;
        description += "\nAddress: " + this.meetingAddress;
        description += "\nDescription: " + this.meetingDescription;
        description += "\nLatitude: " + this.meetingLatitude;
        description += "\nLongitude: " + this.meetingLongitude;
        return description;
    }
    
    /**
     * Returns id of the meeting
     */
    public String getMeetingId() 
    {
        return meetingId;
    }
    
   /**
    * Returns name of the meeting
    */
   public String getMeetingName() 
   {
       return meetingName;
   }
   
   /**
    * Returns time of the meeting
    */
   public String getMeetingTime() 
   {
       return meetingTime;
   }
   
   /**
    * Returns address of the meeting
    */
   public String getMeetingAddress() 
   {
       return meetingAddress;
   }
   
   /**
    * Returns description of the meeting
    */
   public String getMeetingDescription() 
   {
       return meetingDescription;
   }
    
   /**
    * Returns latitude of the meeting place
    */
   public String getMeetingLatitude() 
   {
       return meetingLatitude;
   }
   
   /**
    * Returns longitude of the meeting place
    */
   public String getMeetingLongitude() 
   {
       return meetingLongitude;
   }
    
    /**
     * Sets id of the meeting
     */
    public void setMeetingId(String meetingId) 
    {
        this.meetingId = meetingId;
    }
    
    /**
     * Sets name of the meeting
     */
    public void setMeetingName(String meetingName) 
    {
        this.meetingName = meetingName;
    }
    
    /**
     * Sets time of the meeting
     */
    public void setMeetingTime(String meetingTime) 
    {
        this.meetingTime = meetingTime;
    }
    
    /**
     * Sets address of the meeting
     */
    public void setMeetingAddress(String meetingAddress) 
    {
        this.meetingAddress = meetingAddress;
    }
    
    /**
     * Sets description of the meeting
     */
    public void setMeetingDescription(String meetingDescription) 
    {
        this.meetingDescription = meetingDescription;
    }
    
    /**
     * Sets latitude of the meeting place
     */
    public void setMeetingLatitude(String meetingLatitude) 
    {
        this.meetingLatitude = meetingLatitude;
    }
    
    /**
     * Sets longitude of the meeting place
     */
    public void setMeetingLongitude(String meetingLongitude) 
    {
        this.meetingLongitude = meetingLongitude;
    }
}
