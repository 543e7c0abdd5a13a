/*
 * Merges the PDUs of one incoming SMS into a single message. Text parts are concatenated into
 * messageBody and binary parts into userData, and the port is read from raw PDU bytes. The address
 * and timestamp come from the last PDU processed. SmsEngine queues these objects and matches them
 * by getPort.
 */
package com.valvalio.auer.Monkey_zh.jsr120;

import android.telephony.SmsMessage;

public class ModifiedSmsMessage {
	int port;
	boolean		isText;
	String		messageBody = "";
	byte[]		userData = null;
	String		originatingAddress;
	long		timestampMillis;
	
	public ModifiedSmsMessage(Object[] pdus){
		
		for (int j = 0; j < pdus.length; j++){
			byte[] pdu = (byte[]) pdus[j];
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[j]);
					
			// isText follows the last PDU, so a mix of text and binary parts ends typed by
			// whichever part came last.
			if (message.getMessageBody() != null){
				isText = true;				
				messageBody +=	message.getMessageBody();
				byte msgDataBytes[] = message.getMessageBody().getBytes();
				
				// the port is stored in the two bytes just before the message text
				int portOffset = pdu.length - msgDataBytes.length -2;
				// Example: a 40-byte PDU whose body encodes to 10 bytes gives offset 28, and bytes
				// 0x12 and 0x34 there read big-endian as port 4660. A negative offset leaves port
				// as it was, which is 0 if it was never set.
				if (portOffset >= 0) {
					byte[] portArray=new byte[2];
					System.arraycopy(pdu, portOffset, portArray, 0, 2);
					port = ((portArray[0] & 0xFF) << 8) | (portArray[1] & 0xFF);
				}
			} else {
				isText = false;
				byte newdata[] = message.getUserData();
				// The first binary part keeps the array as returned. Each later part is appended
				// by copying both arrays into a new one.
				if (this.userData == null) {
					this.userData = newdata;
				} else {
					byte data[] = new byte[this.userData.length + newdata.length];
					System.arraycopy( this.userData, 0, data, 0, this.userData.length );
					System.arraycopy( newdata, 0, data, this.userData.length, newdata.length );
					this.userData = data;
				}
				// For binary parts the two port bytes sit four bytes before the user data. For
				// example, a 140-byte PDU with 128 data bytes reads bytes 8 and 9.
				int portOffset = pdu.length - newdata.length - 4;
				if (portOffset >= 0) {
					byte[] portArray=new byte[2];
					System.arraycopy(pdu, portOffset, portArray, 0, 2);
					port = ((portArray[0] & 0xFF) << 8) | (portArray[1] & 0xFF);
				}

			}
			
			originatingAddress = message.getOriginatingAddress();
			timestampMillis = message.getTimestampMillis();
			
		}// end for
		
	}
	
	public void setPort(int p){
		port = p;
	}
	
	public int getPort(){
		return port;
	}
	
	public boolean isText(){
		return isText;
	}
	
	public byte[] getUserData(){
		return userData;
	}
	
	public String getMessageBody(){
		return messageBody;
	}
	
	public String getOriginatingAddress(){
		return originatingAddress;
	}
	
	public long getTimestampMillis(){
		return timestampMillis;
	}
	/**
	 * Each byte becomes lowercase hex with no zero padding, followed by a space, so {0x0A, 0xFF}
	 * gives "a ff ". A null array gives the text null.
	 */
	private String bytesToHexString(byte[] src) {
		String stmp;
		if (src != null) {
			StringBuilder sb = new StringBuilder();
			for (byte b : src) {
				stmp = Integer.toHexString(0xFF & b);
				sb.append(stmp + " ");
			}
			return sb.toString();
		} else {
			return "null";
		}
	}
	@Override
	public String toString() {
		
		return 	"Message from " 	+ originatingAddress + ":" + port 	+ "\n" +
				"User data: " 		+ bytesToHexString(userData)		+ "\n" +
				"Message Body: " 	+ messageBody;
	}

}
