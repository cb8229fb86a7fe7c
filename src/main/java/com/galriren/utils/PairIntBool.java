/*
 * Carries an int and a boolean through a Parcel. writeToParcel and createFromParcel write and read
 * the two fields in the same order, with the boolean stored as a one-element boolean array.
 */
package com.galriren.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class PairIntBool implements Parcelable {
	private int intVal;
	private boolean boolVal;
	
	public PairIntBool(int intAux, boolean booleanAux){
		intVal=intAux;
		boolVal=booleanAux;
	}

	public int getInt(){
		return intVal;
	}
	
	public boolean getBool(){
		return boolVal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(intVal);
		dest.writeBooleanArray(new boolean[] {boolVal});
	}
	
	private void readFromParcel(Parcel in) {      
		intVal = in.readInt();
    	boolean[] temp = new boolean[1];
    	// The array length must match the length that was written, which is why temp has exactly
    	// one element.
    	in.readBooleanArray(temp);
    	boolVal = temp[0];
	}

	public static final Parcelable.Creator<PairIntBool> CREATOR = new Parcelable.Creator<PairIntBool>() {
		@Override
		public PairIntBool createFromParcel(Parcel in) {
			// The placeholder values are overwritten at once by readFromParcel.
			PairIntBool result = new PairIntBool(0, false);
			result.readFromParcel(in);
			return result;
		}

		@Override
		public PairIntBool[] newArray(int size) {
			return new PairIntBool[size];
		}
	};
	
}
