/*
 * Formats log messages as a bracketed tag followed by the remaining parts, built in one shared
 * StringBuilder.
 */
package com.valvalio.nemogo.utility;

public class Logger {
        
        public static final String PROJECT_NAME = "ValvalioVM-Android";

        /**
         * Reused by every createLog call, which is why that method is synchronized.
         */
        private static StringBuilder buffer = new StringBuilder();
        
        private static synchronized String createLog(String... msg){

           buffer.setLength(0);
           // msg[0] is the tag and must exist; ("Net", "a", "b") gives "[Net] ab".
           buffer.append("[").append(msg[0]).append("] ");

           for(int counter = 1; counter<msg.length; counter++)
           {
                   buffer.append(msg[counter]);
           }
   
           return buffer.toString();
        }

        public static void setDebugLog(String... debugMessage){
        }
        
        public static void setErrorLog(String errorTag, String errorMessage){
        }
        
        public static void setInformationLog(String... informationMessage){
        }
        
        public static String ByteToHex(byte[] arrayBuffer){
        	return "";
        }
}
