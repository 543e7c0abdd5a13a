/*
 * Rebuilds one incoming SMS from the raw PDUs of a possibly multipart message. Each PDU is parsed
 * with the platform SmsMessage class. Text bodies are appended into messageBody, and binary user
 * data is joined into userData. Sender, timestamp and text flag come from the last PDU that
 * parsed; the port comes from the last PDU whose offset fits.
 */
package com.valvalio.nemogo.jsr120;

import android.telephony.SmsMessage;

public class ModifiedSmsMessage {
    String messageBody;
    byte[] userData;
    boolean isText;
    int port;
    String originatingAddress;
    long timestampMillis;

    /**
     * An empty PDU array leaves an empty body, null userData, isText false, port 0 and a null
     * address.
     */
    public ModifiedSmsMessage(Object[] pdus) {
        this.messageBody = "";
        this.userData = null;

        for (int i=0; i<pdus.length; i++) {

            byte[] pdu = (byte[]) pdus[i];
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
            if (pdu == null || message == null) {
                continue;
            }

            byte[] tmpData;

            if (message.getMessageBody() != null) {
                this.isText = true;
                messageBody += message.getMessageBody();
                tmpData = message.getMessageBody().getBytes();

                // Takes the two bytes just before the encoded body as the port; e.g. a 20-byte PDU
                // with a 5-byte body reads bytes 13 and 14.
                this.port = readPort(pdu, pdu.length-tmpData.length-2, this.port);

            } else {
                this.isText = false;

                tmpData = message.getUserData();
                if (tmpData == null) {
                    tmpData = new byte[0];
                }

                // Binary parts are joined in PDU order, so userData grows by each part's length.
                if (userData == null) {
                    userData = tmpData;
                } else {
                    byte[] tmpBytes = new byte[userData.length+tmpData.length];
                    System.arraycopy(userData, 0, tmpBytes, 0, userData.length);
                    System.arraycopy(tmpData, 0, tmpBytes, userData.length, tmpData.length);
                    userData = tmpBytes;
                }

                // For binary parts the port is read four bytes before the user data rather than
                // two.
                this.port = readPort(pdu, pdu.length-tmpData.length-4, this.port);
            }

            this.originatingAddress = message.getOriginatingAddress();
            this.timestampMillis = message.getTimestampMillis();
        }
    }

    /**
     * Reads a big-endian 16-bit value, so bytes 0x13 0x88 give 5000; a negative offset, or one
     * with no second byte after it, keeps the previous port.
     */
    private static int readPort(byte[] pdu, int offset, int current) {
        if (offset < 0 || offset > pdu.length - 2) {
            return current;
        }
        return ((pdu[offset] & 0xff)<<8) | (pdu[offset+1] & 0xff);
    }

    public void setPort(int port) { this.port = port; }

    public int getPort() { return this.port; }

    public boolean isText() { return this.isText; }

    public byte[] getUserData() { return this.userData; }

    public String getMessageBody() { return this.messageBody; }

    public String getOriginatingAddress() { return this.originatingAddress; }

    public long getTimestampMillis() { return this.timestampMillis; }

    private String b2s(byte[] bytes) {
        String str;
        if (bytes == null) {
            str = "null";
        } else {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Integer.toHexString(b & 0xFF) + " ");
            }
            str = sb.toString();
        }
        return str;
    }

    public String toString() {
        String str = "Message" +
                      " from " + this.originatingAddress + ":" + this.port + "\n" +
                      "User data: " + b2s(this.userData) + "\n" +
                      "Message Body: " + this.messageBody;

        return str;
    }
};
