/*
 * Static helpers: sendBoolean posts one named boolean to a Handler inside a Message's Bundle, and
 * sleep pauses the caller and swallows any interruption.
 */
package de.brabeLix.earthDayAndNightFree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class Functions {
public Functions(){
	
}
public static void sendBoolean(Handler handler,String text, boolean value){
	Message msg = handler.obtainMessage();
	Bundle b = new Bundle();
	b.putBoolean(text, value);
	msg.setData(b);
	handler.sendMessage(msg);
}

public static void sleep(int time){
	try{
		Thread.sleep(time);
	}catch(Exception e){
		
	}
}
}
