package com.galriren.prefs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List preference for the size settings the app reads with getFloat. It stores the chosen entry's
 * position as a fraction of the list (entry i of n as (i + 0.5) / n), which OrderLan.getSizeText
 * and getValueSlider turn back into the entry.
 */
public class FloatListPreference extends ListPreference {

	public FloatListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		CharSequence[] valores = new CharSequence[getEntries().length];
		for (int i = 0; i < valores.length; i++) {
			valores[i] = String.valueOf((i + 0.5f) / valores.length);
		}
		setEntryValues(valores);
	}

	@Override
	protected boolean persistString(String value) {
		// A stored fraction that already points at this entry is kept as it is.
		return value.equals(getPersistedString(null)) || persistFloat(Float.parseFloat(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!getSharedPreferences().contains(getKey())) return defaultReturnValue;
		CharSequence[] valores = getEntryValues();
		return valores[Math.min((int) (valores.length * getPersistedFloat(0)), valores.length - 1)].toString();
	}
}
