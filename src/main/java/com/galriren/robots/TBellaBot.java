/*
 * Links the app to a cloud robot-service API over HTTP and tracks one delivery robot's trays and
 * location. The constructor loads connection settings from preferences, and obtenerDatosConexion
 * then runs five requests in a fixed order. Each request stores an id or list that the next one
 * reads: association, group id, robot id, destination list, then registration of the callback URL.
 * Deliveries are staged in a four-slot tray array through setBandejaEntrega and sent with
 * enviarRobotListaEntregas. notificacionRecibida parses pushed status messages, updates the
 * current location through a database lookup and sends local "UDP_REPAINT_BELLABOT" broadcasts.
 */
package com.galriren.robots;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galriren.clases.OrderLan;
import com.galriren.clases.TLocalizador;
import com.galriren.datasources.DSLocalizador;
import com.galriren.notifications.TNotification;
import com.galriren.orderlan.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps its connection settings, the ids found while connecting, the robot's
 * destination list and the tray assignments. bConectado stays false until the whole connection
 * chain succeeds.
 */
public class TBellaBot {

    /**
     * Compared against the msgType field of incoming messages in notificacionRecibida to pick
     * between the single-destination handler and the delivery-task handler.
     */
    final String MSG_GO_STATE="notifyGoState";
    final String MSG_DELIVERY_TASK="notifyDeliveryTask";

    /**
     * Field names used both when building request bodies and query strings and when reading
     * responses and notifications, so renaming one changes the wire format.
     */
    final String JSON_DEVICENAME = "deviceName";
    final String JSON_DEVICESECRET = "deviceSecret";
    final String JSON_REGION = "region";
    final String JSON_MSGTYPE = "msgType";
    final String JSON_MSG = "msg";
    final String JSON_CODE = "code";
    final String JSON_ROBOTGROUPS = "robotGroups";
    final String JSON_ID = "id";
    final String JSON_DEVICE = "device";
    final String JSON_ROBOT_ID = "robot_id";
    final String JSON_PAGE_SIZE = "page_size";
    final String JSON_PAGE_INDEX = "page_index";
    final String JSON_GROUP_ID = "group_id";
    final String JSON_DEVICEID = "deviceId";
    final String JSON_ROBOTS = "robots";
    final String JSON_URL = "url";
    final String JSON_ROBOTID = "robotId";
    final String JSON_DATA = "data";
    final String JSON_ROBOTGOSTATE = "robotGoState";
    final String JSON_DESTINATION = "destination";
    final String JSON_STATUS = "status";
    final String JSON_DESTINATIONS = "destinations";
    final String JSON_TRAYS = "trays";
    final String JSON_DESTINATION_NAME = "name";
    final String JSON_DESTINATION_TYPE = "type";
    final String JSON_DELIVERYSORT = "deliverySort";
    final String JSON_EXECUTETASK = "executeTask";

    /**
     * Status values compared against robotGoState and against each tray's destination status.
     * MSG_COMPLETE is also broadcast as KEY_MESSAGE once no tray is still pending.
     */
    public final static String MSG_ARRIVING="Arriving";
    public final static String MSG_ARRIVED="Arrived";
    public final static String MSG_CANCEL="Cancel";
    public final static String MSG_AWAIT="Await";
    public final static String MSG_ONTHEWAY="OnTheWay";
    public final static String MSG_COMPLETE="Complete";

    /**
     * Path pieces joined as API plus an endpoint and passed to appendEncodedPath, so "api/" +
     * "robot/call" adds the two segments api and robot/call under the base URL, keeping the
     * slashes.
     */
    static String API = "api/";
    static String API_Add_Device = "add/device";
    static String API_Delete_Device = "delete/device";
    static String API_Robot_Groups = "robot/groups";
    static String API_Robots = "robots";
    static String API_Destinations = "destinations";
    static String API_Notificaciones = "notify/url";
    static String API_Robot_Call = "robot/call";
    static String API_Robot_Delivery_Task = "robot/delivery/task";


    /**
     * Filled from bdPrefs in the constructor, and "" when a preference is absent.
     */
    private String DEVICE_ID;
    private String URL_PUDU_CLOUD;
    private String SECRET_KEY;
    private String REGION;

    /**
     * Both start as "" and are set only by obtenerGrupo and obtenerRobotID inside the connection
     * chain. Requests made before that chain reaches them send empty ids.
     */
    private String ROBOT_ID;
    private String GROUP_ID;

    /**
     * SALON must be non-empty or construction fails. LOCALIZADOR_BASE is the description used as
     * the location once a delivery task has no pending tray.
     */
    private String SALON;
    private String LOCALIZADOR_BASE;

    /**
     * Cleared and refilled by obtenerLocalizadoresRobot with one entry per destination returned by
     * the service.
     */
    private ArrayList<TLocalizador> LOCALIZADORES_ROBOT= new ArrayList<>();

    /**
     * Written only by the subscriber in obtenerDatosConexion: true after the last step succeeds,
     * false after any step fails.
     */
    public boolean bConectado;

    /**
     * Replaced by setUbicacionActualDesc with whatever the database lookup returns for a
     * description.
     */
    private TLocalizador localizadorActual;

    /**
     * Fixed at 4 in the constructor. Every tray loop runs up to this count rather than the array
     * length.
     */
    private int iNumeroBandejas;
    /**
     * Slot i holds the localizer for tray number i+1. A null slot means the tray is free.
     */
    public TLocalizador[] listaBandejasEntrega;

    TNotification Notificacion;

    /**
     * Reads the preference key names from string resources, then the values from bdPrefs with ""
     * as default. If no salon is stored it shows a toast and throws, so the caller gets no
     * instance.
     */
    public TBellaBot() throws Exception {

        bConectado=false;
        iNumeroBandejas=4;
        listaBandejasEntrega=new TLocalizador[iNumeroBandejas];

        // The preference keys come from resources, so the stored settings are looked up under
        // whatever names those resources hold.
        String keyURLConexion= OrderLan.context.getResources().getString(R.string.key_robot_url_conexion);
        String keyDeviceID= OrderLan.context.getResources().getString(R.string.key_robot_deviceid);
        String keySecretKey= OrderLan.context.getResources().getString(R.string.key_robot_key);
        String keyRegion= OrderLan.context.getResources().getString(R.string.key_robot_region);
        String keySalon= OrderLan.context.getResources().getString(R.string.key_robot_salon);
        String keyLocalizadorBase= OrderLan.context.getResources().getString(R.string.key_robot_localizador_base);

        String sURLConexion= OrderLan.bdPrefs.getString(keyURLConexion,"");
        String sDeviceID= OrderLan.bdPrefs.getString(keyDeviceID,"");
        String sSecretKey= OrderLan.bdPrefs.getString(keySecretKey,"");
        String sRegion= OrderLan.bdPrefs.getString(keyRegion,"");

        setURL_PUDU_CLOUD(sURLConexion);
        setDEVICE_ID(sDeviceID);
        setSECRET_KEY(sSecretKey);
        setREGION(sRegion);
        // Ids are cleared here so that only a completed connection chain can supply them.
        setROBOT_ID("");
        setGROUP_ID("");

        bConectado=false;

        String sSalon= OrderLan.bdPrefs.getString(keySalon,"");

        setSALON(sSalon);

        // Checked after the connection fields are set, but the exception discards the whole object
        // anyway.
        if (sSalon.isEmpty()) {
            OrderLan.mostrarToastDesdeThread("Debe asociar el robot a un salón",Toast.LENGTH_SHORT);
            throw new Exception("Debe asociar el robot a un salón");
        }

        //Localizador que será el servicio base del robot
        String sLocalizador= OrderLan.bdPrefs.getString(keyLocalizadorBase,"");
        // May be "" if not configured. It is later passed to the location lookup when a delivery
        // completes.
        setLOCALIZADORBASE(sLocalizador);

    }  //TBellaBot

    //obtenerDatosConexion()
    //Obtiene el ROBOT_ID y la lista de LOCALIZADORES del robot
    public void obtenerDatosConexion() {

        // Uses the same notification id as the success and error notifications below, so whichever
        // comes last replaces this "connecting" one.
        OrderLan.crearNotificacion(OrderLan.NOTIF_ID_ROBOT,"Conectando con el robot Bellabot","Se está intentando conectar con el robot",R.drawable.ic_smart_toy,30);

        // Each next step is created inside a flatMap lambda, so its URL is built only after the
        // previous step has emitted. That is what lets obtenerRobotID read the GROUP_ID that
        // obtenerGrupo has just stored, and obtenerLocalizadoresRobot read ROBOT_ID. Any step that
        // calls onError skips all later steps and goes straight to the error handler.
        try {
            //Asociamos el SERVIDOR al ROBOT
            Observable<Response> observable = asociarServer()
                    .flatMap(response1 -> obtenerGrupo())
                    .flatMap(response2 -> obtenerRobotID())
                    .flatMap(response3 -> obtenerLocalizadoresRobot())
                            .flatMap(response4 -> registrarURLNotificacionesRobot());

            // The create bodies run on an io thread and only queue Volley requests. Results and
            // errors are delivered to the subscriber on the main thread.
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Reached when registrarURLNotificacionesRobot emits, which only happens
                        // after all four earlier steps emitted.
                        OrderLan.crearNotificacion(OrderLan.NOTIF_ID_ROBOT,"BellaBot asociado correctamente","Bellabot está asociado y ya se puede trabajar con él",R.drawable.ic_smart_toy_ok,30);
                        Log.d("OrderLan","Robot asociado correctamente");
                        bConectado=true;
                    }, error -> {
                            // Some exceptions carry no message, so toString is used in that case
                            // to still show and log something.
                            String sError=error.getMessage();
                            if (sError==null) sError=error.toString();
                            OrderLan.mostrarToastDesdeThread(sError);
                            OrderLan.crearNotificacion(OrderLan.NOTIF_ID_ROBOT,"Error conectando con BellaBot","Bellabot no se ha asociado correctamente. Revise las incidencias y vuelva a conectarse.",R.drawable.ic_smart_toy_error,30);
                            Log.e("OrderLan",sError);
                            bConectado=false;
                    });

            observable.unsubscribeOn(AndroidSchedulers.mainThread());


        } catch (Exception e) {
            // Only catches failures while building the chain. Request failures arrive through the
            // error lambda above.
            Log.e("OrderLan","Error en TBellaBot::obtenerDatosConexion",e);
        }

    } //obtenerDatosConexion

    /**
     * POSTs the device name, id, secret and region to the add-device endpoint. Emits one response
     * when the code is 0 or 10005, and an error for any other code, for a missing code field or
     * for a transport error.
     */
    private Observable<Response> asociarServer() {

        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Add_Device);
        String sUrl=mUri.build().toString();

        // The body is built when the method is called, before any subscription. A failed put is
        // only logged, and the request goes out with the fields added so far.
        JSONObject jsonRequest=new JSONObject();
        try {
            jsonRequest.put(JSON_DEVICENAME,"BellaLan");
            jsonRequest.put(JSON_DEVICEID,getDEVICE_ID());
            jsonRequest.put(JSON_DEVICESECRET,getSECRET_KEY());
            jsonRequest.put(JSON_REGION,getREGION());
        } catch (Exception e) {
            Log.e("OrderLan","Error creando JSON Bellabot::asociarServer",e);
        }

        // Observable.create defers the HTTP call until subscription. Calling this method alone
        // sends nothing.
        return Observable.create(emitter -> {
            JsonObjectRequest request = new JsonObjectRequest(
                            Request.Method.POST,
                            sUrl,
                            jsonRequest,
                            response -> {
                                try {
                                    // getInt throws when the response has no integer code. The
                                    // catch below turns that into onError.
                                    int iResCode=response.getInt(JSON_CODE);
                                    // Wraps the JSON in a Volley Response with no cache entry only
                                    // so it fits Observable<Response>. The later steps ignore its
                                    // content.
                                    com.android.volley.Response<JSONObject> volleyResponse= com.android.volley.Response.success(response, null);
                                    if (iResCode==0) {
                                        Log.d("OrderLan","Bellabot asociado correctamente");
                                        emitter.onNext(volleyResponse);
                                        emitter.onComplete();
                                    } else if (iResCode==10005) {
                                            //if ya está asociado
                                        Log.d("OrderLan","Bellabot ya asociado");
                                        emitter.onNext(volleyResponse);
                                        emitter.onComplete();
                                    } else {
                                        // The server's msg text becomes the exception message that
                                        // the subscriber shows as a toast.
                                        String sMessage=response.getString(JSON_MSG);
                                        emitter.onError(new Exception(sMessage));
                                    }
                                } catch (Exception e) {
                                    Log.e("OrderLan","Bellabot::analizarRespuesta",e);
                                    emitter.onError(e);
                                }
                                emitter.onComplete();

                            },
                            error -> emitter.onError(new Exception("asociarServer::"+ error.toString()))
                    );

            // Adds the request to the app-wide Volley queue. The listeners above run when the
            // reply arrives, not during this call.
            VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(request);
        });

    }  //asociarServer

    /**
     * GETs the robot groups for this device and stores the id of the first group in
     * data.robotGroups. For example, groups with ids g1 and g2 give GROUP_ID "g1". An empty array
     * makes getJSONObject(0) throw, which is reported as an error prefixed "obtenerGrupo::".
     */
    private Observable<Response> obtenerGrupo() {

        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Robot_Groups);
        // The device id goes in the query string, encoded by the Uri builder.
        mUri.appendQueryParameter(JSON_DEVICE,getDEVICE_ID());
        String sUrl=mUri.build().toString();

        return Observable.create(emitter -> {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    sUrl,
                    null,
                    response -> {
                        try {
                            int iResCode = response.getInt(JSON_CODE);
                            com.android.volley.Response<JSONObject> volleyResponse = com.android.volley.Response.success(response, null);
                            if (iResCode == 0) {
                                JSONObject oGroup = response.getJSONObject(JSON_DATA).getJSONArray(JSON_ROBOTGROUPS).getJSONObject(0);
                                if (oGroup != null) {
                                    // Stored before onNext so that the flatMap lambda creating
                                    // obtenerRobotID already sees the new id.
                                    GROUP_ID = oGroup.getString(JSON_ID);
                                    emitter.onNext(volleyResponse);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("El robot no está asociado a ningún grupo"));
                                }
                            } else {
                                // Any non-zero code fails the chain with the server message and
                                // the method prefix.
                                String sMessage = response.getString("msg");
                                emitter.onError(new Exception("obtenerGrupo::" + sMessage));
                            }
                        } catch (Exception e) {
                            Log.e("OrderLan","Bellabot::obtenerGrupo",e);
                            emitter.onError(new Exception("obtenerGrupo::" + e));
                        }
                        emitter.onComplete();
                    },
                    error -> {
                        // Shows its own toast, and the subscriber shows a second one for the same
                        // error.
                        OrderLan.mostrarToastDesdeThread(error.toString(),Toast.LENGTH_SHORT);
                        Log.e("OrderLan", "Bellabot::obtenerGrupo", error);
                        emitter.onError(new Exception("obtenerGrupo::" + String.valueOf(error)));
                    }
            );
            VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(request);
        });
        
    } //obtenerGrupo

    /**
     * GETs the robots of the stored group and stores the id of the first entry in data.robots as
     * ROBOT_ID. An empty list throws at getJSONObject(0) and fails the chain.
     */
    private Observable<Response> obtenerRobotID() {

        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Robots);
        mUri.appendQueryParameter(JSON_DEVICE,getDEVICE_ID());
        // GROUP_ID is read here, when flatMap calls this method, which is after obtenerGrupo has
        // stored it.
        mUri.appendQueryParameter(JSON_GROUP_ID,getGROUP_ID());

        String sUrl=mUri.build().toString();

        return Observable.create(emitter -> {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    sUrl,
                    null,
                    response -> {
                        try {
                            int iResCode = response.getInt(JSON_CODE);
                            com.android.volley.Response<JSONObject> volleyResponse = com.android.volley.Response.success(response, null);
                            if (iResCode == 0) {
                                JSONObject oGroup = response.getJSONObject(JSON_DATA).getJSONArray(JSON_ROBOTS).getJSONObject(0);
                                if (oGroup != null) {
                                    // The first robot's id becomes the target of every later call,
                                    // delivery and notification request.
                                    ROBOT_ID = oGroup.getString(JSON_ID);
                                    emitter.onNext(volleyResponse);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new Exception("No hay ningún robot en el grupo"));
                                }
                            } else {
                                // Non-zero codes fail the chain with the server's msg text.
                                String sMessage = response.getString("msg");
                                emitter.onError(new Exception("obtenerRobotID::" + sMessage));
                            }
                        } catch (Exception e) {
                            Log.e("OrderLan","Bellabot::obtenerRobotID",e);
                            emitter.onError(new Exception("obtenerRobotID::" + e));
                        }
                    },
                    error -> {
                        OrderLan.mostrarToastDesdeThread(error.toString(),Toast.LENGTH_SHORT);
                        Log.e("OrderLan", "Bellabot::obtenerRobotID", error);
                        emitter.onError(new Exception("obtenerRobotID::" + String.valueOf(error)));
                    }
            );
            VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(request);
        });

    }  //obtenerRobotID

    /**
     * GETs one page of the robot's destinations and rebuilds LOCALIZADORES_ROBOT from it, one
     * TLocalizador per destination, using its name as description and its type as tipo.
     */
    private Observable<Response> obtenerLocalizadoresRobot() {

        // Only page 1 with up to 200 entries is requested, so destinations past the first 200 are
        // not loaded.
        final String page_size="200";
        final String page_index="1";

        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Destinations);
        mUri.appendQueryParameter(JSON_DEVICE, getDEVICE_ID());
        mUri.appendQueryParameter(JSON_ROBOT_ID, getROBOT_ID());
        mUri.appendQueryParameter(JSON_PAGE_SIZE, page_size);
        mUri.appendQueryParameter(JSON_PAGE_INDEX, page_index);

        String sUrl = mUri.build().toString();

        // Cleared when the method is called, before the request is sent. If the request then
        // fails, the list stays empty.
        LOCALIZADORES_ROBOT.clear();

        return Observable.create(emitter -> {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    sUrl,
                    null,
                    response -> {
                        try {
                            int iResCode = response.getInt(JSON_CODE);
                            com.android.volley.Response<JSONObject> volleyResponse = com.android.volley.Response.success(response, null);
                            if (iResCode == 0) {
                                // For example, destinations named A1 and A2 give two entries in
                                // the order the service returned them.
                                JSONArray aDestinations = response.getJSONObject(JSON_DATA).getJSONArray(JSON_DESTINATIONS);
                                for (int i = 0; i < aDestinations.length(); i++) {
                                    JSONObject jsonDestino = aDestinations.getJSONObject(i);
                                    String nombre = jsonDestino.getString(JSON_DESTINATION_NAME);
                                    String tipo = jsonDestino.getString(JSON_DESTINATION_TYPE);
                                    TLocalizador LocRobot = new TLocalizador();
                                    LocRobot.setDescripcion(nombre);
                                    LocRobot.setTipo(tipo);
                                    LOCALIZADORES_ROBOT.add(LocRobot);
                                }
                                // Emitted only after the whole array is copied, so the next step
                                // and the later subscriber see the complete list.
                                emitter.onNext(volleyResponse);
                                emitter.onComplete();
                            } else {
                                String sMessage = response.getString("msg");
                                // A non-zero code also shows the server message as a toast here,
                                // besides the subscriber's toast.
                                OrderLan.mostrarToastDesdeThread(sMessage,Toast.LENGTH_SHORT);
                                emitter.onError(new Exception("obtenerLocalizadoresRobot::" + sMessage));
                            }
                        } catch (Exception e) {
                            OrderLan.mostrarToastDesdeThread(e.getMessage(),Toast.LENGTH_SHORT);
                            Log.e("OrderLan","Bellabot::obtenerLocalizadoresRobot",e);
                            emitter.onError(e);
                        }

                    },
                    error -> {
                        OrderLan.mostrarToastDesdeThread(error.toString(),Toast.LENGTH_SHORT);
                        Log.e("OrderLan", "Bellabot::obtenerLocalizadoresRobot", error);
                        emitter.onError(new Exception("obtenerLocalizadoresRobot::" + String.valueOf(error)));
                    }
            );
            VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(request);
        });

    } //obtenerLocalizadoresRobot

    /**
     * Registers this app's server as the target for robot notifications by POSTing a callback URL
     * to the notify endpoint. Only code 0 lets the chain reach the subscriber's success branch.
     */
    private Observable<Response> registrarURLNotificacionesRobot() {
        // Host and port come from systemPrefs and are trimmed. An unset port falls back to 8080.
        String host = OrderLan.systemPrefs.getString("host_orderlan_server", "").trim();
        String port = OrderLan.systemPrefs.getString("port_orderlan_server", "8080").trim();

        // The callback path points at the server method that receives robot notifications. Those
        // messages are then expected to reach notificacionRecibida.
        String URLNotificaciones = "http://" + host + ":"+port+"/datasnap/rest/TOrderLanServerMethods/NotificacionBellabot/";


        //Debemos registrar el servidor BellaLan como receptor de notificaciones del Robot
        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Notificaciones);
        String sUrl=mUri.build().toString();

        JSONObject jsonRequest=new JSONObject();
        try {
            // A failed put is only logged, and the request is still sent.
            jsonRequest.put(JSON_URL,URLNotificaciones);
        } catch (Exception e) {
            Log.e("OrderLan","Error creando JSON Bellabot::registrando notificaciones",e);
        }

        return Observable.create(emitter -> {
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    sUrl,
                    jsonRequest,
                    response -> {
                        try {
                            int iResCode=response.getInt(JSON_CODE);
                            com.android.volley.Response<JSONObject> volleyResponse= com.android.volley.Response.success(response, null);
                            // Unlike asociarServer, no other code counts as success here.
                            if (iResCode==0) {
                                emitter.onNext(volleyResponse);
                                emitter.onComplete();
                            } else {
                                String sMessage=response.getString(JSON_MSG);
                                emitter.onError(new Exception(sMessage));
                            }
                        } catch (Exception e) {
                            Log.e("OrderLan","Bellabot::analizarRespuesta",e);
                            emitter.onError(e);
                        }
                        emitter.onComplete();

                    },
                    error -> emitter.onError(new Exception("asociarServer::"+ error.toString()))
            );

            VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(request);
        });

    }  //registrarURLNotificacionesRobot

    //enviarRobotLocalizador
    //Envía el robot al LOCALIZADOR indicado
    public void enviarRobotLocalizador(TLocalizador mLocalizadorDestino) {

        // Sends the robot to a single destination with one POST, outside the connection chain. The
        // destination is matched by its description, and the type is always sent as "-". The reply
        // is only logged, and a transport error shows a toast. Nothing is retried.
        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Robot_Call);
        String sUrl=mUri.build().toString();

        JSONObject jsonRequest=new JSONObject();
        try {
            jsonRequest.put(JSON_DEVICEID,getDEVICE_ID());
            // ROBOT_ID must already be set by obtenerDatosConexion, otherwise an empty robot id is
            // sent.
            jsonRequest.put(JSON_ROBOTID,getROBOT_ID());
            JSONObject jsonDestino=new JSONObject();
            jsonDestino.put(JSON_DESTINATION_NAME,mLocalizadorDestino.getDescripcion());
            jsonDestino.put(JSON_DESTINATION_TYPE,"-");
            jsonRequest.put(JSON_DESTINATION,jsonDestino);
        } catch (Exception e) {
            Log.e("OrderLan","Error creando JSON Bellabot::enviarRobotLocalizador",e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                sUrl,
                jsonRequest,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("OrderLan",response.toString());
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        OrderLan.mostrarToastDesdeThread("Error enviando robot",Toast.LENGTH_SHORT);
                        Log.e("OrderLan",error.toString());
                    }
                }
        );

        // Queued without waiting, so the method returns before the robot has received the call.
        VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(jsonObjectRequest);

    } //enviarRobotLocalizador

    //enviarRobotListaEntregas
    //Envía el robot a la lista de destinos a las entregas.
    public void enviarRobotListaEntregas() {

        // POSTs a new delivery task with one entry per tray, in tray order, built from
        // listaBandejasEntrega. For example, trays [A, null, B, null] give four entries: A, empty,
        // B, empty. A filled tray lists one destination whose destination and id are both the
        // localizer's description. An empty tray lists no destinations.
        Uri.Builder mUri = Uri.parse(getURL_PUDU_CLOUD()).buildUpon();
        mUri.appendEncodedPath(API + API_Robot_Delivery_Task);
        String sUrl=mUri.build().toString();

        JSONObject jsonRequest=new JSONObject();
        try {
            jsonRequest.put(JSON_DEVICEID,getDEVICE_ID());
            jsonRequest.put(JSON_ROBOTID,getROBOT_ID());
            // Together with deliverySort "auto" and executeTask "true", these fields ask for a new
            // task, sent as plain strings.
            jsonRequest.put("type","new");
            jsonRequest.put(JSON_DELIVERYSORT,"auto");
            jsonRequest.put(JSON_EXECUTETASK,"true");

            JSONArray jsonTrays=new JSONArray();
            // Runs up to iNumeroBandejas, so the array must have at least that many slots.
            for (int i=0;i<iNumeroBandejas;i++) {
                if (listaBandejasEntrega[i]==null) {
                    JSONObject jsonDestino=new JSONObject();
                    jsonDestino.put(JSON_DESTINATION,"");
                    jsonDestino.put(JSON_ID,"");
                    JSONArray jsonDestinos=new JSONArray();
                    JSONObject jsonDestinosTray=new JSONObject();
                    jsonDestinosTray.put(JSON_DESTINATIONS,jsonDestinos);
                    jsonTrays.put(jsonDestinosTray);
                } else {
                    JSONObject jsonDestino=new JSONObject();
                    jsonDestino.put(JSON_DESTINATION,listaBandejasEntrega[i].getDescripcion());
                    jsonDestino.put(JSON_ID,listaBandejasEntrega[i].getDescripcion());
                    JSONArray jsonDestinos=new JSONArray();
                    jsonDestinos.put(jsonDestino);
                    JSONObject jsonDestinosTray=new JSONObject();
                    jsonDestinosTray.put(JSON_DESTINATIONS,jsonDestinos);
                    jsonTrays.put(jsonDestinosTray);
                }
            }
            jsonRequest.put(JSON_TRAYS,jsonTrays);
        } catch (Exception e) {
            Log.e("OrderLan","Error creando JSON Bellabot::enviarRobotListaEntregas",e);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                com.android.volley.Request.Method.POST,
                sUrl,
                jsonRequest,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any successful HTTP reply empties all trays so the next task starts
                        // fresh. On a transport error the trays are kept and the same list can be
                        // sent again.
                        listaBandejasEntrega=new TLocalizador[iNumeroBandejas];
                        Log.d("OrderLan",response.toString());
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        OrderLan.mostrarToastDesdeThread("Error enviando lista de entregas",Toast.LENGTH_SHORT);
                        Log.e("OrderLan",error.toString());
                    }
                }
        );

        VolleySingleton.getInstance(OrderLan.context).addToRequestQueue(jsonObjectRequest);

    } //enviarRobotListaEntregas

    //setBandejaEntrega
    //Asocia el LOCALIZADOR a la primera bandeja libre y devuelve su índice. Si no hay ninguna
    //bandeja libre, entonces devolverá -1 (no podrá entregar en ese localizador).
    public int setBandejaEntrega(TLocalizador mLocEntrega) {

        // Returns the 0-based index of the tray taken, or -1 when every slot is occupied. For
        // example, slots [X, null, null, Y] put the localizer in slot 1, call setBandeja(2) and
        // return 1. When every tray is full, mLocEntrega is left untouched.
        int iBandeja=-1;

        for (int i=0;i<iNumeroBandejas;i++) {
            TLocalizador mLocArray=listaBandejasEntrega[i];
            if (mLocArray==null)  {
                // Only the first free slot is used. Later free slots are skipped because iBandeja
                // is no longer -1.
                if (iBandeja==-1) {
                    // The tray number stored on the localizer is 1-based, while the return value
                    // is the 0-based index.
                    mLocEntrega.setBandeja(i+1);
                    listaBandejasEntrega[i]=mLocEntrega;
                    iBandeja=i;
                }
            } else {
                if ((mLocArray.getLocalizador_().equals(mLocEntrega.getLocalizador_()))) {
                    //Ya estaba
                } else {
                    //Otra bandeja, seguimos
                }
            }
        }

        return iBandeja;

    } //setBandejaEntrega

    /**
     * Parses a pushed notification and ignores it unless its deviceId equals this instance's
     * DEVICE_ID. Malformed JSON, missing keys or wrong value types are caught and logged.
     * Broadcasts already sent before the failure are not undone.
     */
    public void notificacionRecibida(String sMensaje) {

        try {
            JSONObject jsonMensaje=new JSONObject(sMensaje);
            // get throws when deviceId is missing, which goes to the catch and drops the message.
            String msgDeviceId=jsonMensaje.get(JSON_DEVICEID).toString();

            if (msgDeviceId.equals(DEVICE_ID)) {
                String tipo=jsonMensaje.get(JSON_MSGTYPE).toString();
                // A go-state message carries data.robotGoState and data.destination.name, and both
                // must be present.
                if (tipo.equals(MSG_GO_STATE)) {
                    //Llamada de servicio
                    JSONObject jsonData=(JSONObject) jsonMensaje.get(JSON_DATA);
                    String msgState=jsonData.get(JSON_ROBOTGOSTATE).toString();
                    JSONObject jsonDestination=(JSONObject) jsonData.get(JSON_DESTINATION);
                    String msgLocalizador=jsonDestination.get(JSON_DESTINATION_NAME).toString();

                    //Mandamos el broadcast
                    Intent intent = new Intent("UDP_REPAINT_BELLABOT");
                    intent.putExtra("KEY_MESSAGE",msgState);
                    intent.putExtra("KEY_SENDER",msgLocalizador);
                    LocalBroadcastManager.getInstance(OrderLan.context).sendBroadcast(intent);

                    // Location updates go to the instance held in OrderLan.mBellaBot, not to this.
                    // The update happens for every state, before the state checks below.
                    OrderLan.mBellaBot.setUbicacionActualDesc(msgLocalizador);


                    if (msgState.equals(MSG_ARRIVING)) {
                    } else if (msgState.equals(MSG_ARRIVED)) {
                        OrderLan.mBellaBot.setUbicacionActualDesc(msgLocalizador);
                    } else if (msgState.equals(MSG_CANCEL)) {

                    }
                } else if (tipo.equals(MSG_DELIVERY_TASK)) {
                    //Entrega
                    JSONObject jsonData=(JSONObject) jsonMensaje.get(JSON_DATA);
                    // For a delivery task, only the first destination of each tray is examined.
                    // Trays with an empty destinations list are skipped.
                    JSONArray jsonTrays=(JSONArray) jsonData.get(JSON_TRAYS);

                    String msgEntrega="Lista de entrega: ";
                    String msgStatus;
                    String msgDestination;

                    // Stays true only if no examined tray is Await, OnTheWay or Arrived. For
                    // example, [Complete, empty, Complete] stays true, while [Complete, OnTheWay]
                    // becomes false. Unknown statuses do not clear it.
                    boolean bTrabajoCompleto=true;
                    JSONObject jsonTray;
                    JSONObject jsonDestination;
                    JSONArray jsonDestinations;
                    for (int i=0;i<jsonTrays.length();i++) {
                        jsonTray=(JSONObject) jsonTrays.get(i);
                        jsonDestinations=(JSONArray) jsonTray.get(JSON_DESTINATIONS);
                        if (jsonDestinations.length()>0) {
                            jsonDestination=(JSONObject) jsonDestinations.get(0);
                            msgStatus=jsonDestination.get(JSON_STATUS).toString();
                            msgDestination=jsonDestination.get(JSON_DESTINATION).toString();
                            // Await counts as pending but sends no broadcast and does not change
                            // the location.
                            if (msgStatus.equals(MSG_AWAIT)) {
                                msgStatus="pendiente";
                                bTrabajoCompleto=false;
                            } else if (msgStatus.equals(MSG_ONTHEWAY)) {
                                msgStatus="en camino";
                                bTrabajoCompleto=false;
                                // Each tray that is on its way sends its own broadcast and
                                // location update, so with several such trays the last one
                                // processed sets the location.
                                String msgState="OnTheWay";
                                String msgLocalizador=msgDestination;

                                OrderLan.mBellaBot.setUbicacionActualDesc(msgLocalizador);
                                //Mandamos el broadcast
                                Intent intent = new Intent("UDP_REPAINT_BELLABOT");
                                intent.putExtra("KEY_MESSAGE",msgState);
                                intent.putExtra("KEY_SENDER",msgLocalizador);
                                LocalBroadcastManager.getInstance(OrderLan.context).sendBroadcast(intent);
                            } else if (msgStatus.equals(MSG_ARRIVED)) {
                                msgStatus="en destino";
                                bTrabajoCompleto=false;
                                // Handled like OnTheWay, with "Arrived" as the message broadcast.
                                String msgState="Arrived";
                                String msgLocalizador=msgDestination;

                                OrderLan.mBellaBot.setUbicacionActualDesc(msgLocalizador);
                                //Mandamos el broadcast
                                Intent intent = new Intent("UDP_REPAINT_BELLABOT");
                                intent.putExtra("KEY_MESSAGE",msgState);
                                intent.putExtra("KEY_SENDER",msgLocalizador);
                                LocalBroadcastManager.getInstance(OrderLan.context).sendBroadcast(intent);
                            } else if (msgStatus.equals(MSG_COMPLETE)) {
                                msgStatus="entregado";
                            }
                            // Builds one line per examined tray with the destination and its
                            // translated status.
                            msgEntrega += "\n" + msgDestination + ": " + msgStatus;
                        }  // if (jsonDestinations.length()>0)
                    }

                    // Once nothing is pending, the robot is taken to be back at LOCALIZADOR_BASE.
                    // Its location is looked up from that description, MSG_COMPLETE is broadcast
                    // with the base as sender, and a toast is shown.
                    if (bTrabajoCompleto) {
                        //También entendemos que una vez completado vuelve a su base
                        OrderLan.mBellaBot.setUbicacionActualDesc(OrderLan.mBellaBot.LOCALIZADOR_BASE);
                        //Mandamos el broadcast
                        Intent intent = new Intent("UDP_REPAINT_BELLABOT");
                        intent.putExtra("KEY_MESSAGE",MSG_COMPLETE);
                        intent.putExtra("KEY_SENDER",OrderLan.mBellaBot.LOCALIZADOR_BASE);
                        LocalBroadcastManager.getInstance(OrderLan.context).sendBroadcast(intent);

                        OrderLan.mostrarToastDesdeThread("COMPLETO " + OrderLan.mBellaBot.LOCALIZADOR_BASE,Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (Exception e) {
            // Every parse or cast failure ends here, so a bad message never reaches the caller.
            Log.e("OrderLan","Error en BellaBot::NotificacionRecibida",e);
        }

    } //notificacionRecibida

    //setListaEntregas
    //Fija directamente la lista de entregas, tal como está informada.
    public void setListaEntregas(TLocalizador[] mListaEntregas) {
        // Stores the caller's array itself, so later changes by either side are shared. It needs
        // at least getNumeroBandejas() slots because all tray loops index up to that count.
        listaBandejasEntrega=mListaEntregas;
    }

    //eliminarEntrega
    //Elimina la entrega (bandeja) asociada al localizador
    public void eliminarEntrega(String sLocalizador) {

        // Compares each occupied tray's getLocalizador_ with the given value and frees every
        // match, so a localizer placed in two trays is removed from both.
        for (int i=0;i<iNumeroBandejas;i++) {
            if (listaBandejasEntrega[i]!=null) {
                if (listaBandejasEntrega[i].getLocalizador_().equals(sLocalizador)) {
                    listaBandejasEntrega[i]=null;
                }
            }
        }

    } //eliminarEntrega

    //hayEntregasPendientes
    //Devuelve true si hay alguna bandeja ocupada.
    public boolean hayEntregasPendientes() {

        // Stops at the first occupied slot. All-null trays, as left after a successful send, give
        // false.
        for (int i=0;i<iNumeroBandejas;i++) {
            if (listaBandejasEntrega[i] != null) {
                return true;
            }
        }
        return false;

    }


    /* Getters/Setters */

    public String getDEVICE_ID() {
        // Also used by notificacionRecibida to filter messages meant for another device.
        return DEVICE_ID;
    }

    public void setDEVICE_ID(String DEVICE_ID) {
        this.DEVICE_ID = DEVICE_ID;
    }

    public String getURL_PUDU_CLOUD() {
        return URL_PUDU_CLOUD;
    }

    public void setURL_PUDU_CLOUD(String URL_PUDU_CLOUD) {
        this.URL_PUDU_CLOUD = URL_PUDU_CLOUD;
    }

    public String getSECRET_KEY() {
        return SECRET_KEY;
    }

    public void setSECRET_KEY(String SECRET_KEY) {
        this.SECRET_KEY = SECRET_KEY;
    }

    public String getREGION() {
        return REGION;
    }

    public void setREGION(String REGION) {
        this.REGION = REGION;
    }

    public String getROBOT_ID() {
        // "" until obtenerRobotID succeeds.
        return ROBOT_ID;
    }

    public void setROBOT_ID(String ROBOT_ID) {
        this.ROBOT_ID = ROBOT_ID;
    }

    public String getGROUP_ID() {
        return GROUP_ID;
    }

    public void setGROUP_ID(String GROUP_ID) {
        this.GROUP_ID = GROUP_ID;
    }

    public String getSALON() {
        return SALON;
    }

    public void setSALON(String SALON) {
        this.SALON = SALON;
    }

    /**
     * Value used as the robot's location once a delivery task has no pending tray.
     */
    public String getLOCALIZADORBASE() { return this.LOCALIZADOR_BASE; }

    public void setLOCALIZADORBASE(String LOCALIZADOR) { this.LOCALIZADOR_BASE=LOCALIZADOR; }

    public ArrayList<TLocalizador> getLOCALIZADORES_ROBOT() {
        // Returns the live list, which obtenerDatosConexion clears and refills on each connection.
        return LOCALIZADORES_ROBOT;
    }

    public void setLOCALIZADORES_ROBOT(ArrayList<TLocalizador> LOCALIZADORES_ROBOT) {
        // Replaces the list reference. The next connection chain clears and refills whichever list
        // is then held.
        this.LOCALIZADORES_ROBOT = LOCALIZADORES_ROBOT;
    }

    public int getNumeroBandejas() {
        // Always 4, the size used for listaBandejasEntrega and for every tray loop.
        return iNumeroBandejas;
    }

    public TLocalizador getUbicacionActual() {
        return localizadorActual;
    }

    /**
     * Stores the given localizer directly, without the database lookup done by
     * setUbicacionActualDesc.
     */
    public void setUbicacionActual(TLocalizador localizadorActual) { this.localizadorActual = localizadorActual; }

    public void setUbicacionActualDesc(String sLocalizadorActual) {
        // Opens the database for reading before the lookup, then stores the localizer found for
        // that description, replacing the previous location.
        OrderLan.openDBRead();
        DSLocalizador dsLocalizador=new DSLocalizador();
        TLocalizador mLocBellabot=dsLocalizador.loadLocalizadorSalonDescripcion(sLocalizadorActual);
        localizadorActual=mLocBellabot;
    }


} //TBellaBot
