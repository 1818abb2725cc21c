/*
 * Records one upload span, with start time, end time and byte count that code in the same package
 * reads directly; clone copies these fields.
 */
package cn.com.prirarix.wifibox.common;

public class TempUpload implements Cloneable{
	long startTime;
	long endTime;
	int size;
	public TempUpload(){
	}
	@Override  
    public TempUpload clone() {  
        TempUpload o = null;  
        try {  
            o = (TempUpload) super.clone();  
        } catch (CloneNotSupportedException e) {  
            e.printStackTrace();  
        }  
        return o;  
    }  
}
