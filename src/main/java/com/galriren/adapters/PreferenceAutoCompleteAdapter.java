package com.galriren.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.galriren.orderlan.R;
import com.galriren.utils.PreferenceSearch;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * The list shown is filteredList, not the one handed to super. It starts empty, so nothing is
 * offered until a filter has run.
 */
public class PreferenceAutoCompleteAdapter extends ArrayAdapter<PreferenceSearch> implements Filterable {
    // Atributos
    private List<PreferenceSearch> originalList; // Lista original de elementos
    private List<PreferenceSearch> filteredList; // Lista filtrada de elementos

    // Constructor que recibe el contexto y la lista original de elementos
    public PreferenceAutoCompleteAdapter(Context context, List<PreferenceSearch> preferencias) {
        super(context, R.layout.spinner_item_preferences, preferencias);
        // Filtering reads this copy, so later changes to the passed list do not reach the
        // suggestions.
        this.originalList = new ArrayList<>(preferencias);
        filteredList = new ArrayList<>();
    }

    // Metodo que devuelve el numero de elementos en la lista filtrada
    @Override
    public int getCount() {
        return filteredList.size();
    }

    // Metodo que devuelve el elemento en una posicion dada de la lista filtrada
    @Override
    public PreferenceSearch getItem(int position) {
        return filteredList.get(position);
    }

    // Metodo que devuelve un filtro personalizado para el AutoCompleteTextView
    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            // Metodo que realiza el filtrado de los elementos en segundo plano
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<PreferenceSearch> filtered = new ArrayList<>();
                FilterResults results = new FilterResults();

                // Si no hay texto, se devuelve la lista original
                if (constraint == null || constraint.length() == 0) {
                    filtered.addAll(originalList);
                } else {
                    // Si hay texto, se filtra la lista original por los que
                    // contienen el texto
                    String filterPattern = normalize(constraint.toString().toLowerCase().trim());
                    for (PreferenceSearch preferencia : originalList) {
                        String normalizedSearch = normalize(preferencia.getSearch().toLowerCase());
                        if (normalizedSearch.contains(filterPattern))
                            filtered.add(preferencia);
                    }
                }

                // Se asignan los resultados filtrados y el numero de elementos
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            // Metodo que publica los resultados del filtrado y notifica al
            // adapter de los cambios
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredList.clear();
                if (results.values != null) {
                    // Null values leave the list empty instead of failing.
                    filteredList.addAll((List<PreferenceSearch>) results.values);
                }

                // The list is told of the change at once, before any layout pass can see the new
                // count.
                notifyDataSetChanged();
            }

            // Metodo que elimina los caracteres con acentos y sustituye por sus
            // equivalentes sin acento
            private String normalize(String text) {
                String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
                // NFD splits letters from their accents and \p{M} then drops every combining mark,
                // so "ñ" becomes "n".
                return normalized.replaceAll("\\p{M}", "");
            }
        };
    }
}
