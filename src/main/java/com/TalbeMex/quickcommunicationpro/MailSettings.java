/*
 * Plain holder for mail, FTP and file settings as public fields with no logic; the SMTP port is
 * kept as a string and the selected server as an int.
 */
package com.TalbeMex.quickcommunicationpro;

public class MailSettings {
	public String smtpHostName;
	public int    selectedSmtpServer;
	public String smtpPortNum;
	public String selfEmailId;
	public String selfEmailPwd;
	public String recepEmailId;
	public String fileType; 
	public String filenamePrefix; 
	public String mailFileName; 
	public String mailFilePath; 
	public String watermarkText; 
	public String fileAttach;
	// FTP Settings
	public String ftpServerName; 
	public String ftpUserId; 
	public String ftpUserPwd;  
	public String ftpFolderName;
	// File Settings
	public String fileLocation;
}
