// Stand-in for the DataSnap REST client's TJSONValue: the common type of TJSONObject and TJSONArray.
package com.lanronia.javaandroid;

public abstract class TJSONValue {
	abstract Object asJSON();
}
