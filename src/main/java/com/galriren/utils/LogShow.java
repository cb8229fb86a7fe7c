/*
 * Activity that captures recent logcat output, keeps only lines mentioning "orderlan", colours
 * them by level as HTML and shows them with a live text filter and a share action. onCreate fills
 * sbLogOriginal with the formatted lines and sbLogShow with a header plus the visible lines. The
 * filter watcher rebuilds sbLogShow from sbLogOriginal, and the share menu sends the rendered text
 * of sbLogShow. The watcher is registered before those fields exist; any exception it raises is
 * swallowed.
 */
package com.galriren.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.galriren.clases.OrderLan;
import com.galriren.orderlan.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogShow extends Activity {
    private TextView tv_log;
    /**
     * Every formatted, HTML-encoded log line, each ending in "<br>", without the header.
     */
    private StringBuilder sbLogOriginal;
    /**
     * Header plus the lines currently displayed; replaced on every filter change.
     */
    private StringBuilder sbLogShow;
    /**
     * Bold HTML header shown above the lines in both the full and filtered views.
     */
    private String lineaInicial;
    private ShareActionProvider mShareActionProvider;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.log);
        final EditText et_filter = findViewById(R.id.log_et_filter);
        TextWatcher 
        tw_filter = new TextWatcher() {
            public void  onTextChanged  (CharSequence s, int start, int before, int count){}
            public void  beforeTextChanged (CharSequence s, int start, int count, int after){}
            // The filter applies only from three characters on, so typing one or two characters
            // leaves the view unchanged. Clearing the field restores the full log.
            public void  afterTextChanged(Editable s){
                try {
                    if (et_filter.getText().toString().length() > 2) {
                        String filtro = et_filter.getText().toString();
                        sbLogShow = new StringBuilder();
                        sbLogShow.append(lineaInicial);
                        String linea;
                        // Splitting on "<br>" works because every stored line was appended with
                        // one. Matching uses the text from Html.fromHtml, so tag attributes do not
                        // count; filtering "font" would otherwise match every coloured line.
                        String[] lineas = sbLogOriginal.toString().split("<br>");
                        for (String s1 : lineas) {
                            linea = s1;
                            if (Html.fromHtml(linea).toString().toLowerCase().contains(filtro.toLowerCase())) {
                                sbLogShow.append((linea + "<br>"));
                            }
                        }
                        tv_log.setText(Html.fromHtml(sbLogShow.toString()));
                    } else if (et_filter.getText().toString().length() == 0) {
                        sbLogShow = new StringBuilder();
                        sbLogShow.append(lineaInicial);
                        sbLogShow.append(sbLogOriginal);
                        tv_log.setText(Html.fromHtml(sbLogShow.toString()));
                    }
                } catch (Exception ignored){}
            }
        };
        et_filter.addTextChangedListener(tw_filter);

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // With -t 5000 logcat prints at most the last 5000 lines and exits, which lets the
            // read loop reach end of stream instead of blocking.
            process = Runtime.getRuntime().exec("logcat -v time -t 5000 *:DWE");

            bufferedReader = new BufferedReader(
            new InputStreamReader(process.getInputStream()));

            sbLogOriginal = new StringBuilder();
            sbLogShow = new StringBuilder();
            lineaInicial = "<strong>Log OrderLan ";
            // The database name is added only when OrderLan.bd is set.
            if (OrderLan.bd!=null) lineaInicial+="de la base de datos " + OrderLan.bd;
            lineaInicial+="</strong><br><br>";
            sbLogShow.append(lineaInicial);

            String line;
            while ((line = bufferedReader.readLine())!= null) {
                //incluir solo las líneas que provengan de Orderlan
                if (line.toLowerCase().contains("orderlan")){
                    // In "-v time" output the first 21 characters hold the date, the time to
                    // milliseconds, a space, then the level letter and a slash. The only letter in
                    // that prefix is the level, so the first branch that matches decides the
                    // colour.
                    String lineaInicio = line.substring(0,21);
                    if (lineaInicio.contains("E")) {
                        // The line is HTML-encoded before it is wrapped, so markup inside log text
                        // shows as text and does not break the rendering.
                        line = "<font color='#AA0000'>" + TextUtils.htmlEncode(line) + "</font><br>";
                    }else if (lineaInicio.contains("W")) {
                        line = "<font color='#6E6E12'>" + TextUtils.htmlEncode(line) + "</font><br>";
                    }else if (lineaInicio.contains("D")) {
                        line = "<font color='#BE5F00'>" + TextUtils.htmlEncode(line) + "</font><br>";
                    }else if (lineaInicio.contains("I")) {
                        line = "<font color='#0F6600'>" + TextUtils.htmlEncode(line) + "</font><br>";
                    }else {
                        line = TextUtils.htmlEncode(line) + "<br>";
                    }
                    sbLogOriginal.append(line);
                    sbLogShow.append(line);
                }
            }

            // The TextView is found only after the read loop finishes, so the first display shows
            // the complete captured log.
            tv_log = findViewById(R.id.log_tv);
            tv_log.setText(Html.fromHtml(sbLogShow.toString()));
            
        } catch (Exception ignored) {

        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (Exception ignored) {}
            // Destroying the process in finally ends logcat even when reading stops early with an
            // exception.
            if (process != null) process.destroy();
        }
    }
        
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            try{
                    getMenuInflater().inflate(R.menu.logshow_menu, menu);
                    // Obtain the ShareActionProvider
                    MenuItem itemShare = menu.findItem(R.id.logshow_menu_compartir);
                    mShareActionProvider=(ShareActionProvider)itemShare.getActionProvider();

                    if (mShareActionProvider != null) {
                            Intent shareIntent=new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // Captures the text shown when the menu is built. Filtering afterwards
                            // does not change this intent unless the menu is created again.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sbLogShow.toString()));
                            shareIntent.setType("text/html");
                            mShareActionProvider.setShareIntent(shareIntent);
                    }
            }catch(Exception e){
                    Log.e("OrderLan", "Error onCreateOptionsMenu",e);
            }
            return true;
    }
}
