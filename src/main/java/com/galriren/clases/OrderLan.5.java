package com.galriren.clases;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import androidx.multidex.MultiDexApplication;
import com.galriren.utils.BeepManager;
import java.io.File;

/**
 * Application class: holds static state shared by the app and builds
 * styled image buttons from their texts, icons and colors.
 */
public class OrderLan extends MultiDexApplication {
    public static BeepManager beepManager;
    public static Context context;
    public static int RADIO_ESQUINA_BOTONES;
    public static File pathImages;
    public static boolean bOcultarTextoSiImagen;

    /**
     * Builds an ImageView showing a rounded button bitmap of width by height, taller when text
     * goes below it. On any exception or OutOfMemoryError it logs and returns the view as far as
     * it was built, possibly without an image or touch listener.
     */
    public static ImageView crearBoton (Drawable drawLeft, Drawable drawRight, Drawable drawCenter, String sRutaImagen, String text, int textColor,
                                        int width, int height, float tamanoLetra,
                                        int colorBoton, int colorBorde, int anchoBorde, int radioEsquina, boolean bNegrita, boolean bBotonArticulo) {

        ImageView boton = new ImageView(context);
        // This static field is overwritten on every call, so the last radius passed is the one
        // stored for everyone.
        RADIO_ESQUINA_BOTONES = radioEsquina;
        String sTextoSobre = text;
        String sTextoDebajo = "";
        Bitmap bmImagen = null;
        StaticLayout mTextLayout=null;

        int xPosTxt = 0;
        int yPosTxt = 0;
        int height2 = height;
        int margenPanelTexto = (int) (height * 0.025);
        double escalaImagenBotonArticulo = 0.85;

        try {
            // A non-empty path always wins over drawCenter, even when the file is missing or
            // cannot be decoded.
            if (sRutaImagen != null && !sRutaImagen.equals("")) {

                //Bitmap de la imagen o drawable
                File imgFile = new File(pathImages, sRutaImagen);
                if (imgFile.exists()) {
                    bmImagen = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    // decodeFile gives null for an unreadable file, and the text then stays drawn
                    // over the button.
                    if (bmImagen != null) {
                        sTextoSobre = "";
                        sTextoDebajo = text;
                        // Hiding the text applies only to file images, not to drawCenter.
                        if (bOcultarTextoSiImagen) sTextoDebajo = "";
                    }
                }
            } else if (drawCenter != null) {
                // drawCenter must be a BitmapDrawable; any other type throws and lands in the
                // outer catch.
                bmImagen = ((BitmapDrawable) drawCenter).getBitmap();
                if (bmImagen != null) {
                    sTextoSobre = "";
                    sTextoDebajo = text;
                }
            }


            //Ajustar la transparencia del color del boton: opaco si alpha es 254, semitransparente en otro caso
            int alpha = Color.alpha(colorBoton);
            // A color alpha of exactly 254 marks the button as opaque; every other alpha, 255
            // included, becomes 150.
            if (alpha == 254) alpha = 255;
            else alpha = 150;
            int red = Color.red(colorBoton);
            int green = Color.green(colorBoton);
            int blue = Color.blue(colorBoton);


                //Calcular layout de la primera linea del texto
            if (!sTextoSobre.equals("")) {
                CharSequence sPrimeraLinea =sTextoSobre;
                if (sPrimeraLinea.toString().contains("\n"))
                    sPrimeraLinea =sPrimeraLinea.toString().split("\n")[0];
                TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(tamanoLetra);
                mTextPaint.setColor(textColor);
                if (bNegrita) mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                int textWidth = (int) ((width)*0.95);
                // Only the first line is laid out here, so the vertical centring ignores a second
                // line.
                mTextLayout = new StaticLayout(sPrimeraLinea, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                xPosTxt = width/2;
                yPosTxt = height/2 - mTextLayout.getHeight()/2;
            }

            //Calcular la 2 linea / Layout debajo del boton (local)
            if(!sTextoDebajo.equals("")) {
                TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(tamanoLetra);
                mTextPaint.setColor(textColor);
                if (bNegrita)
                    mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                int textWidth = (int) ((width)*0.95);
                mTextLayout = new StaticLayout(sTextoDebajo, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);

                // Drops one trailing character at a time until the text fits in two lines; a
                // single character still fits in one line, so the loop ends.
                while (mTextLayout.getLineCount() > 2) {
                    sTextoDebajo = sTextoDebajo.substring(0, sTextoDebajo.length() - 1);
                    textWidth = (int) ((width)*0.95);
                    mTextLayout = new StaticLayout(sTextoDebajo, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                }
                xPosTxt = width / 2;
                yPosTxt = (int) (height + mTextPaint.descent());
                // The thumbnail grows by the text height plus 2 px, so the text sits below the
                // button face.
                height2 = height + mTextLayout.getHeight() + 2;
                if (bBotonArticulo) {
                    // Article buttons keep their height and place the text inside the face,
                    // margenPanelTexto (2.5% of height) above the bottom.
                    yPosTxt = height - mTextLayout.getHeight() - margenPanelTexto;
                    height2 = height;

                }
            }

            Rect canvasSquareImagen = new Rect(0, 0, width, height);
            /*
            En los botones de articulo con imagen, el fondo toma el color del pixel de la esquina
            superior izquierda de la imagen
             */
            RectF rect = new RectF(canvasSquareImagen);
            Paint maskPaint = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            maskPaint.setStyle(Paint.Style.FILL);
            int pixelRGBColorTransparent=0;
            if (bBotonArticulo && bmImagen!=null) {
                // The background takes the top-left image pixel so it blends with the image edges;
                // a transparent pixel falls back to the button color.
                pixelRGBColorTransparent = bmImagen.getPixel(0, 0);

                if (pixelRGBColorTransparent != Color.TRANSPARENT) {
                    int redAux = Color.red(pixelRGBColorTransparent);
                    int greenAux = Color.green(pixelRGBColorTransparent);
                    int blueAux = Color.blue(pixelRGBColorTransparent);
                    maskPaint.setARGB(alpha, redAux, greenAux, blueAux);
                }else
                    maskPaint.setARGB(alpha, red, green, blue);
            }else{
                maskPaint.setARGB(alpha, red, green, blue);
            }

            maskPaint.setAntiAlias(true);
            maskPaint.setFilterBitmap(true);
            Paint pincelDrawImagen = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            pincelDrawImagen.setStyle(Paint.Style.FILL);
            pincelDrawImagen.setAntiAlias(true);
            pincelDrawImagen.setFilterBitmap(true);
            pincelDrawImagen.setAlpha(255);
            pincelDrawImagen.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));


            //Redimensionar imagen para ajustarla al tamaño del boton, manteniendo las proporciones
            if (bmImagen != null) {
                try {
                    int originalImageWidth = bmImagen .getWidth();
                    int originalImageHeight= bmImagen.getHeight();
                    float widthScaleFactor = (float)width/originalImageWidth;
                    float heightScaleFactor = (float)height/originalImageHeight;
                    float scaleFactor;

                    // The smaller factor keeps proportions inside the button, e.g. a 200x100
                    // button and a 400x400 image give 0.5 and 0.25, so 100x100.
                    if(widthScaleFactor < heightScaleFactor){
                        scaleFactor = widthScaleFactor;
                    }else{
                        scaleFactor = heightScaleFactor;
                    }

                    bmImagen = Bitmap.createScaledBitmap(bmImagen,(int)(originalImageWidth*scaleFactor),(int)(originalImageHeight*scaleFactor),true);
                } catch (NullPointerException ne) {
                    Log.e("OrderLan","Error en OrderLan:crearBoton:NullPointerException",ne);
                } catch (OutOfMemoryError oe) {
                    Log.e("OrderLan","Error en OrderLan:crearBoton:OutOfMemoryError",oe);
                } catch (Exception e) {
                    Log.e("OrderLan","Error en OrderLan:crearBoton:Exception",e);
                }
            }

            //BITMAP CON LA IMAGEN DE FONDO DEL BOTON O ARTICULO
            Bitmap baseImagen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasImagenBoton = new Canvas(baseImagen);
            canvasImagenBoton.drawRect(canvasSquareImagen, maskPaint);

            if (bmImagen != null) {
                int bmWidth = bmImagen.getWidth();
                int bmHeight = bmImagen.getHeight();
                int left = (width-bmWidth)/2;
                int top = (height-bmHeight)/2;
                int right = left + bmWidth;
                int bottom = top + bmHeight;
                if (bBotonArticulo && mTextLayout!=null) {
                    // The image shrinks to 85% with the same top, so it moves upward and leaves
                    // room for the text panel; only left is centred again.
                    bmWidth = (int) (bmWidth * escalaImagenBotonArticulo);
                    bmHeight = (int) (bmHeight * escalaImagenBotonArticulo);
                    left = (width-bmWidth)/2;
                    right = left + bmWidth;
                    bottom = top + bmHeight;
                }
                Rect canvasBM = new Rect(left, top, right, bottom);
                canvasImagenBoton.drawBitmap(bmImagen, null, canvasBM, pincelDrawImagen);
            }

            float leftSpace = 0.1f;
            float topSpace = 1.1f;

            if (drawRight != null){
                // The drawable is painted into a square of width/3. A drawable with no intrinsic
                // size makes createBitmap throw.
                Bitmap icono = Bitmap.createBitmap(drawRight.getIntrinsicWidth(), drawRight.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icono = Bitmap.createScaledBitmap(icono,width/3,width/3,false);
                Canvas canvasIcono = new Canvas(icono);
                drawRight.setBounds(0, 0, canvasIcono.getWidth(), canvasIcono.getHeight());
                drawRight.draw(canvasIcono);

                // topSpace 1.1 leaves a gap of a tenth of the icon from the right and bottom
                // edges, e.g. width 300 gives a 100 px icon at x = 190.
                float xPos = width - icono.getWidth() * topSpace;
                float yPos = height - icono.getHeight() * topSpace;


                Rect canvasImagen = new Rect((int)xPos, (int)yPos, (int)xPos+icono.getWidth(), (int)yPos+icono.getHeight());
                canvasImagenBoton.drawBitmap(icono, null, canvasImagen, pincelDrawImagen);

            }

            if (drawLeft != null){
                Bitmap icono = Bitmap.createBitmap(drawLeft.getIntrinsicWidth(), drawLeft.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                icono = Bitmap.createScaledBitmap(icono,width/3,width/3,false);
                Canvas canvasIcono = new Canvas(icono);
                drawLeft.setBounds(0, 0, canvasIcono.getWidth(), canvasIcono.getHeight());
                drawLeft.draw(canvasIcono);

                // With a 100 px icon, the left gap is 10 px.
                float xPos = icono.getWidth() * leftSpace;
                float yPos = height - icono.getHeight() * topSpace;

                Rect canvasImagen = new Rect((int)xPos, (int)yPos, (int)xPos+icono.getWidth(), (int)yPos+icono.getHeight());
                canvasImagenBoton.drawBitmap(icono, null, canvasImagen, pincelDrawImagen);
            }



            Bitmap bmThumbnail = Bitmap.createBitmap(width, height2, Bitmap.Config.ARGB_8888);
            Canvas canvasBtnRedondeado = new Canvas(bmThumbnail);

            Paint pincelBtnRedondeado = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            pincelBtnRedondeado.setStyle(Paint.Style.FILL);
            pincelBtnRedondeado.setAntiAlias(true);
            pincelBtnRedondeado.setFilterBitmap(true);
            // The rounded rect must be drawn before switching to SRC_IN, so the base image only
            // shows inside the rounded corners. The strip below height stays transparent.
            canvasBtnRedondeado.drawRoundRect(rect,RADIO_ESQUINA_BOTONES,RADIO_ESQUINA_BOTONES, pincelBtnRedondeado);
            pincelBtnRedondeado.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvasBtnRedondeado.drawBitmap(baseImagen, null , canvasSquareImagen, pincelBtnRedondeado);
            // baseImagen has been copied onto the thumbnail and is not used again.
            baseImagen.recycle();
            // On article buttons with an opaque corner pixel, a panel in the button color is
            // painted behind the text so it stays readable over the image.
            if (bBotonArticulo && mTextLayout!=null && bmImagen!=null && pixelRGBColorTransparent!=Color.TRANSPARENT) {
                Rect rectangle = new Rect(0, yPosTxt-margenPanelTexto, width, height2);
                maskPaint.setARGB(alpha, red, green, blue);
                canvasBtnRedondeado.drawRect(rectangle, maskPaint);
            }

            Paint pincelBordeBtnRedondeado = new Paint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
            pincelBordeBtnRedondeado.setStyle(Paint.Style.STROKE);
            pincelBordeBtnRedondeado.setStrokeWidth(anchoBorde);
            pincelBordeBtnRedondeado.setColor(colorBorde);
            pincelBordeBtnRedondeado.setAntiAlias(true);
            canvasBtnRedondeado.drawRoundRect(rect,RADIO_ESQUINA_BOTONES,RADIO_ESQUINA_BOTONES, pincelBordeBtnRedondeado);

            //Dibujar Texto
            if (mTextLayout != null) {
                // The paints are centre-aligned, so translating to width/2 centres each line.
                canvasBtnRedondeado.translate(xPosTxt, yPosTxt);

                // Text with a line break draws its first line at full size and the second at 80%
                // (size / 1.25) below it.
                if (!sTextoSobre.toString().contains("\n"))
                    mTextLayout.draw(canvasBtnRedondeado);
                else{
                    String sPrimeraLinea =sTextoSobre.toString().split("\n", -1)[0];
                    // The -1 limit keeps empty trailing pieces, so index 1 exists even for text
                    // ending in a line break.
                    String sSegundaLinea =sTextoSobre.toString().split("\n", -1)[1];

                    if (!sSegundaLinea.isEmpty()){
                        // The block is raised by half the font size only when there is a real
                        // second line.
                        canvasBtnRedondeado.translate(0,-(tamanoLetra/2));
                    }
                    TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    mTextPaint.setTextSize(tamanoLetra);
                    mTextPaint.setColor(textColor);
                    int textWidth = (int) ((width)*0.95);
                    CharSequence textoTabla = sPrimeraLinea;
                    StaticLayout mTextLayout2 = new StaticLayout(textoTabla, mTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                    mTextLayout2.draw(canvasBtnRedondeado);
                    canvasBtnRedondeado.translate(0,mTextLayout2.getHeight());

                    TextPaint mTextPaint2 = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
                    mTextPaint2.setTextAlign(Paint.Align.CENTER);
                    mTextPaint2.setTextSize(tamanoLetra/1.25f);
                    mTextPaint2.setColor(textColor);
                    int textWidth2 = (int) ((width)*0.95);
                    CharSequence textoTabla2 = sSegundaLinea;
                    StaticLayout mTextLayout3 = new StaticLayout(textoTabla2, mTextPaint2, textWidth2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
                    mTextLayout3.draw(canvasBtnRedondeado);
                }


            }



            boton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            boton.setImageBitmap(bmThumbnail);

            boton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View anView, MotionEvent event) {
                    ImageView anImageView;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            anImageView = (ImageView) anView;
                            // While pressed, the image is darkened with a semi-transparent black
                            // over its own pixels.
                            anImageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            anImageView.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:
                            break;
                        // No break: after the beep, UP falls through to CANCEL to clear the
                        // pressed tint.
                        case MotionEvent.ACTION_UP:
                            beepManager.playBeepSoundAndVibrate();

                        case MotionEvent.ACTION_CANCEL: {
                            anImageView = (ImageView) anView;
                            anImageView.getDrawable().clearColorFilter();
                            anImageView.invalidate();
                            break;
                        }}
                    // Returning false leaves the event to the view's own click handling.
                    return false;
                }
            });


        } catch (NullPointerException ne) {
            Log.e("OrderLan","Error en OrderLan:crearBotonEnd:NullPointerException",ne);
        } catch (OutOfMemoryError oe) {
            Log.e("OrderLan","Error en OrderLan:crearBotonEnd:OutOfMemoryError",oe);
        } catch (Exception e) {
            Log.e("OrderLan","Error en OrderLan:crearBotonEnd:Exception",e);
        }

        return boton;

    }

}
