/*
 * Turns calls on a remote server class into typed Java methods over a DSRESTConnection. Each
 * public method in the nested proxy class asks the connection for a command and sets the HTTP
 * request type and the remote method name. It then prepares the command with that method's
 * parameter metadata, writes its arguments by position, executes, and reads results back from
 * fixed positions of the same command. Methods that take an error string return a small holder
 * class with the error value read back after execution and, where the metadata ends with an
 * unnamed entry, that entry as returnValue. Metadata arrays are per-instance caches built on first
 * use, and their entry order must stay in step with the getParameter indices used by the matching
 * method.
 */
package com.lanronia.javaandroid;

/**
 * Outer container only: it declares no fields or methods of its own and exists to group the nested
 * proxy class.
 */
public class DSProxy {
    /**
     * Holds no connection field itself; its only state is the metadata caches declared below, one
     * per remote method, and it reaches the server through getConnection(), which it inherits
     * rather than defines.
     */
    public static class TOrderLanServerMethods extends DSAdmin {
        /**
         * Hands the connection to the DSAdmin constructor and stores nothing locally, so every
         * call made later depends on what getConnection() gives back.
         */
        public TOrderLanServerMethods(DSRESTConnection Connection) {
            super(Connection);
        }

        /**
         * Cache for GetDatosConexion's metadata; null until that method first runs, then reused by
         * later calls on the same proxy instance.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetDatosConexion_Metadata;
        /**
         * Lazy builder: the null check means the array is created once per instance, and a later
         * call returns the same array rather than a new one.
         */
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetDatosConexion_Metadata() {
            if(TOrderLanServerMethods_GetDatosConexion_Metadata == null) {
                // Layout: JSONDatos at 0, error at 1, unnamed JSON object result at 2.
                // GetDatosConexion writes and reads by exactly these positions, so reordering or
                // inserting entries here would misdirect its values.
                TOrderLanServerMethods_GetDatosConexion_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_GetDatosConexion_Metadata;
        }

        /**
         * Result holder for GetDatosConexion; both public fields stay unset until the method
         * assigns them after execution.
         */
        public static class GetDatosConexionReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * POST call with one JSON object and the error string. The caller's error argument is only
         * sent; the value after execution lands in ret.error, and the caller's own variable is
         * untouched because Java passes the reference by value.
         */
        public GetDatosConexionReturns GetDatosConexion( com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            // A new command is requested for this call, so the values written below live on it and
            // not on the proxy instance.
            DSRESTCommand cmd = getConnection().CreateCommand();
            // POST is used here because a JSON object is among the inputs; the GET methods in this
            // class take no JSON arguments.
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetDatosConexion");
            // The getParameter indices below assume this metadata's layout, so prepare has to run
            // before any of them and must be given this method's own array.
            cmd.prepare(get_TOrderLanServerMethods_GetDatosConexion_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(1).getValue().SetAsString(error);
            // If execute throws DBXException, nothing here catches it and no Returns object is
            // built, so callers get either a filled holder or the exception.
            getConnection().execute(cmd);
            GetDatosConexionReturns ret = new GetDatosConexionReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            // The JSON result is cast to TJSONObject; a different JSON type at slot 2 would throw
            // ClassCastException here, while a null passes the cast unchanged.
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetBaseDatosActual's metadata, filled on first call.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetBaseDatosActual_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetBaseDatosActual_Metadata() {
            // Two entries only: error at 0 and an AnsiString result at 1, so error sits one
            // position earlier here than in GetDatosConexion.
            if(TOrderLanServerMethods_GetBaseDatosActual_Metadata == null) {
                TOrderLanServerMethods_GetBaseDatosActual_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 1, "AnsiString")
                };
            }
            return TOrderLanServerMethods_GetBaseDatosActual_Metadata;
        }

        /**
         * Both fields are Strings; returnValue comes from the AnsiString result slot.
         */
        public static class GetBaseDatosActualReturns {
            public String error;
            public String returnValue;
        }

        /**
         * GET call whose sole input is the error string: it goes to slot 0 and is read back from
         * slot 0, and the text result from slot 1.
         */
        public GetBaseDatosActualReturns GetBaseDatosActual( java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.GetBaseDatosActual");
            cmd.prepare(get_TOrderLanServerMethods_GetBaseDatosActual_Metadata());
            // Index 0 is the error slot here because there is no JSON input ahead of it.
            cmd.getParameter(0).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetBaseDatosActualReturns ret = new GetBaseDatosActualReturns();
            ret.error = cmd.getParameter(0).getValue().GetAsString();
            // Read with GetAsAnsiString to match the AnsiString type named for slot 1.
            ret.returnValue = cmd.getParameter(1).getValue().GetAsAnsiString();
            return ret;
        }

        /**
         * Cache for GetBaseDatosJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetBaseDatosJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetBaseDatosJSON_Metadata() {
            if(TOrderLanServerMethods_GetBaseDatosJSON_Metadata == null) {
                // Same three-slot layout as GetDatosConexion (JSONDatos 0, error 1, result 2), but
                // the result at slot 2 is an AnsiString rather than a JSON object.
                TOrderLanServerMethods_GetBaseDatosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 1, "AnsiString")
                };
            }
            return TOrderLanServerMethods_GetBaseDatosJSON_Metadata;
        }

        /**
         * Both values come back as Strings: the error text and the AnsiString result.
         */
        public static class GetBaseDatosJSONReturns {
            public String error;
            public String returnValue;
        }

        /**
         * POST call sending JSONDatos at slot 0 and error at slot 1; after execution slot 1 fills
         * ret.error and slot 2 fills ret.returnValue.
         */
        public GetBaseDatosJSONReturns GetBaseDatosJSON( com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetBaseDatosJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetBaseDatosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetBaseDatosJSONReturns ret = new GetBaseDatosJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            // No cast is needed, unlike the JSON-returning methods, because GetAsAnsiString's
            // value is assigned straight to a String field.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsAnsiString();
            return ret;
        }

        /**
         * Cache for LoginJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_LoginJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_LoginJSON_Metadata() {
            // JSONDatos at 0, error at 1 and a Boolean result at 2.
            if(TOrderLanServerMethods_LoginJSON_Metadata == null) {
                TOrderLanServerMethods_LoginJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 4, "Boolean")
                };
            }
            return TOrderLanServerMethods_LoginJSON_Metadata;
        }

        public static class LoginJSONReturns {
            public String error;
            public boolean returnValue;
        }

        /**
         * POST call returning both a Boolean and the error text; the proxy interprets neither, so
         * the caller has to inspect both fields to decide the outcome.
         */
        public LoginJSONReturns LoginJSON( com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.LoginJSON");
            cmd.prepare(get_TOrderLanServerMethods_LoginJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            LoginJSONReturns ret = new LoginJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            // The Boolean result sits at slot 2, after the two inputs.
            ret.returnValue = cmd.getParameter(2).getValue().GetAsBoolean();
            return ret;
        }

        /**
         * Cache for OnLine's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_OnLine_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_OnLine_Metadata() {
            // A single unnamed Boolean entry, so the result is found at position 0.
            if(TOrderLanServerMethods_OnLine_Metadata == null) {
                TOrderLanServerMethods_OnLine_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 4, "Boolean")
                };
            }
            return TOrderLanServerMethods_OnLine_Metadata;
        }

        /**
         * GET with no inputs; having no error argument, it returns the Boolean directly instead of
         * a holder object.
         */
        public boolean OnLine() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.OnLine");
            cmd.prepare(get_TOrderLanServerMethods_OnLine_Metadata());
            getConnection().execute(cmd);
            // Position 0 holds the result because no input slots come before it.
            return cmd.getParameter(0).getValue().GetAsBoolean();
        }

        /**
         * Cache for Conectado's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_Conectado_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_Conectado_Metadata() {
            // Same one-entry Boolean layout as OnLine.
            if(TOrderLanServerMethods_Conectado_Metadata == null) {
                TOrderLanServerMethods_Conectado_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 4, "Boolean")
                };
            }
            return TOrderLanServerMethods_Conectado_Metadata;
        }

        /**
         * Same shape as OnLine: GET, no arguments, Boolean read from slot 0; only the remote name
         * set on the next lines differs.
         */
        public boolean Conectado() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            // This text alone separates the call from OnLine and NotificationTest, whose metadata
            // and reads are identical.
            cmd.setText("TOrderLanServerMethods.Conectado");
            cmd.prepare(get_TOrderLanServerMethods_Conectado_Metadata());
            getConnection().execute(cmd);
            return cmd.getParameter(0).getValue().GetAsBoolean();
        }

        /**
         * Cache for StressTest's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_StressTest_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_StressTest_Metadata() {
            if(TOrderLanServerMethods_StressTest_Metadata == null) {
                // Integer input iteraciones at 0 and Boolean result at 1.
                TOrderLanServerMethods_StressTest_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iteraciones", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 4, "Boolean")
                };
            }
            return TOrderLanServerMethods_StressTest_Metadata;
        }

        /**
         * GET call with one int. For example StressTest(100) writes 100 to slot 0, executes, and
         * returns the Boolean found in slot 1.
         */
        public boolean StressTest( int iteraciones) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.StressTest");
            cmd.prepare(get_TOrderLanServerMethods_StressTest_Metadata());
            // SetAsInt32 matches the Integer type listed for slot 0; the int is passed as given,
            // with no range check here.
            cmd.getParameter(0).getValue().SetAsInt32(iteraciones);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsBoolean();
        }

        /**
         * Cache for NotificationTest's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_NotificationTest_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_NotificationTest_Metadata() {
            // One Boolean result entry at position 0.
            if(TOrderLanServerMethods_NotificationTest_Metadata == null) {
                TOrderLanServerMethods_NotificationTest_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 4, "Boolean")
                };
            }
            return TOrderLanServerMethods_NotificationTest_Metadata;
        }

        /**
         * Same GET, no-argument, Boolean-at-slot-0 shape as OnLine and Conectado, under its own
         * remote name.
         */
        public boolean NotificationTest() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.NotificationTest");
            cmd.prepare(get_TOrderLanServerMethods_NotificationTest_Metadata());
            getConnection().execute(cmd);
            return cmd.getParameter(0).getValue().GetAsBoolean();
        }

        /**
         * Cache for GetVendedoresJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetVendedoresJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetVendedoresJSON_Metadata() {
            if(TOrderLanServerMethods_GetVendedoresJSON_Metadata == null) {
                // JSONDatos at 0, error at 1 and a TJSONArray result at 2.
                TOrderLanServerMethods_GetVendedoresJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetVendedoresJSON_Metadata;
        }

        /**
         * returnValue is typed TJSONArray here, where GetDatosConexion's is a TJSONObject.
         */
        public static class GetVendedoresJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * POST call taking JSONDatos and error; error comes back from slot 1 and the array from
         * slot 2.
         */
        public GetVendedoresJSONReturns GetVendedoresJSON( com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetVendedoresJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetVendedoresJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetVendedoresJSONReturns ret = new GetVendedoresJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            // An object rather than an array in slot 2 would fail this cast with
            // ClassCastException.
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetCajasJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetCajasJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetCajasJSON_Metadata() {
            if(TOrderLanServerMethods_GetCajasJSON_Metadata == null) {
                // Four entries: JSONLogin 0, fecha 1 as TDateTime, error 2, array result 3. Adding
                // an input before error would shift both the error and result indices the method
                // reads.
                TOrderLanServerMethods_GetCajasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("fecha", 1, 11, "TDateTime"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetCajasJSON_Metadata;
        }

        public static class GetCajasJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Sends a login object and a java.util.Date. Because fecha takes slot 1, error moves to
         * slot 2 and the array to slot 3, one later than in the login-only list methods.
         */
        public GetCajasJSONReturns GetCajasJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.util.Date fecha,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetCajasJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetCajasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // The Date goes through SetAsDateTime; its wire encoding is left entirely to that
            // call.
            cmd.getParameter(1).getValue().SetAsDateTime(fecha);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetCajasJSONReturns ret = new GetCajasJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetTurnosJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetTurnosJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetTurnosJSON_Metadata() {
            if(TOrderLanServerMethods_GetTurnosJSON_Metadata == null) {
                // Identical layout to GetCajasJSON: login 0, fecha 1, error 2, array 3.
                TOrderLanServerMethods_GetTurnosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("fecha", 1, 11, "TDateTime"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetTurnosJSON_Metadata;
        }

        public static class GetTurnosJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Same argument list and slot positions as GetCajasJSON; only the remote name differs, so
         * a server-side signature change to one does not carry over to the other.
         */
        public GetTurnosJSONReturns GetTurnosJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.util.Date fecha,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetTurnosJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetTurnosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsDateTime(fecha);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetTurnosJSONReturns ret = new GetTurnosJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AbrirTurno's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AbrirTurno_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AbrirTurno_Metadata() {
            if(TOrderLanServerMethods_AbrirTurno_Metadata == null) {
                // Two JSON objects, an AnsiString and error; there is no unnamed result entry, so
                // nothing past slot 3 exists to read.
                TOrderLanServerMethods_AbrirTurno_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTurno", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("localizador_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_AbrirTurno_Metadata;
        }

        /**
         * Holds only error, since the metadata lists no result entry.
         */
        public static class AbrirTurnoReturns {
            public String error;
        }

        /**
         * POST call with no result of its own: JSONLogin 0, JSONTurno 1, localizador_ 2, error 3.
         * Apart from an exception, ret.error from slot 3 is the only outcome reported.
         */
        public AbrirTurnoReturns AbrirTurno( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTurno,  String localizador_,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AbrirTurno");
            cmd.prepare(get_TOrderLanServerMethods_AbrirTurno_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTurno);
            // localizador_ is written as an AnsiString, matching slot 2's declared type.
            cmd.getParameter(2).getValue().SetAsAnsiString(localizador_);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AbrirTurnoReturns ret = new AbrirTurnoReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for AbrirTurnoConTicket's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AbrirTurnoConTicket_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AbrirTurnoConTicket_Metadata() {
            if(TOrderLanServerMethods_AbrirTurnoConTicket_Metadata == null) {
                // Three JSON object inputs, then error at 3 and a JSON object result at 4.
                TOrderLanServerMethods_AbrirTurnoConTicket_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTurno", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AbrirTurnoConTicket_Metadata;
        }

        /**
         * Unlike AbrirTurnoReturns, this holder also carries the object result.
         */
        public static class AbrirTurnoConTicketReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Takes JSONTicket where AbrirTurno takes localizador_, and adds an object result read
         * from slot 4 after the error at slot 3.
         */
        public AbrirTurnoConTicketReturns AbrirTurnoConTicket( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTurno,  com.lanronia.javaandroid.TJSONObject JSONTicket,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AbrirTurnoConTicket");
            cmd.prepare(get_TOrderLanServerMethods_AbrirTurnoConTicket_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTurno);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AbrirTurnoConTicketReturns ret = new AbrirTurnoConTicketReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            // Cast to TJSONObject; an array or other JSON type in slot 4 would throw
            // ClassCastException.
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetFamiliasJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetFamiliasJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetFamiliasJSON_Metadata() {
            if(TOrderLanServerMethods_GetFamiliasJSON_Metadata == null) {
                // Login-only list layout: JSONLogin 0, error 1, array 2. Many later list calls in
                // this class repeat this exact shape.
                TOrderLanServerMethods_GetFamiliasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetFamiliasJSON_Metadata;
        }

        public static class GetFamiliasJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * POST with just the login object and error; the array comes back from slot 2 and the
         * error from slot 1.
         */
        public GetFamiliasJSONReturns GetFamiliasJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetFamiliasJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetFamiliasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetFamiliasJSONReturns ret = new GetFamiliasJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetFamiliasFiltroJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetFamiliasFiltroJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetFamiliasFiltroJSON_Metadata() {
            if(TOrderLanServerMethods_GetFamiliasFiltroJSON_Metadata == null) {
                // Adds familias at 1 as an AnsiString, which pushes error to 2 and the array to 3.
                TOrderLanServerMethods_GetFamiliasFiltroJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("familias", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetFamiliasFiltroJSON_Metadata;
        }

        public static class GetFamiliasFiltroJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Filtered variant of GetFamiliasJSON; familias is forwarded unchanged as an AnsiString,
         * and the proxy neither parses nor checks its format.
         */
        public GetFamiliasFiltroJSONReturns GetFamiliasFiltroJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String familias,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetFamiliasFiltroJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetFamiliasFiltroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(familias);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetFamiliasFiltroJSONReturns ret = new GetFamiliasFiltroJSONReturns();
            // Slot 2 is error here, not 1, because familias was inserted ahead of it.
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSubfamiliasJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetSubfamiliasJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetSubfamiliasJSON_Metadata() {
            if(TOrderLanServerMethods_GetSubfamiliasJSON_Metadata == null) {
                // Login-only list layout: login 0, error 1, array 2.
                TOrderLanServerMethods_GetSubfamiliasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetSubfamiliasJSON_Metadata;
        }

        public static class GetSubfamiliasJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Same slots as GetFamiliasJSON; only the remote name set below tells the two apart.
         */
        public GetSubfamiliasJSONReturns GetSubfamiliasJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetSubfamiliasJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetSubfamiliasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetSubfamiliasJSONReturns ret = new GetSubfamiliasJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSubfamiliasFiltroJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetSubfamiliasFiltroJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetSubfamiliasFiltroJSON_Metadata() {
            if(TOrderLanServerMethods_GetSubfamiliasFiltroJSON_Metadata == null) {
                // subfamilias at 1 as AnsiString; error at 2 and array at 3.
                TOrderLanServerMethods_GetSubfamiliasFiltroJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("subfamilias", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetSubfamiliasFiltroJSON_Metadata;
        }

        public static class GetSubfamiliasFiltroJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Mirrors GetFamiliasFiltroJSON with subfamilias in slot 1; the string is passed through
         * without any check here.
         */
        public GetSubfamiliasFiltroJSONReturns GetSubfamiliasFiltroJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String subfamilias,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetSubfamiliasFiltroJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetSubfamiliasFiltroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(subfamilias);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetSubfamiliasFiltroJSONReturns ret = new GetSubfamiliasFiltroJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetPropiedadesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetPropiedadesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetPropiedadesJSON_Metadata() {
            if(TOrderLanServerMethods_GetPropiedadesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetPropiedadesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetPropiedadesJSON_Metadata;
        }

        public static class GetPropiedadesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call; error from slot 1, array cast from slot 2.
         */
        public GetPropiedadesJSONReturns GetPropiedadesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetPropiedadesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetPropiedadesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetPropiedadesJSONReturns ret = new GetPropiedadesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetValoresPropiedadesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetValoresPropiedadesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetValoresPropiedadesJSON_Metadata() {
            if(TOrderLanServerMethods_GetValoresPropiedadesJSON_Metadata == null) {
                // Same three-entry list layout as GetPropiedadesJSON.
                TOrderLanServerMethods_GetValoresPropiedadesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetValoresPropiedadesJSON_Metadata;
        }

        public static class GetValoresPropiedadesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Separate remote method with the same slots as GetPropiedadesJSON; the setText value is
         * the only difference.
         */
        public GetValoresPropiedadesJSONReturns GetValoresPropiedadesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetValoresPropiedadesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetValoresPropiedadesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetValoresPropiedadesJSONReturns ret = new GetValoresPropiedadesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArtPropJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArtPropJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArtPropJSON_Metadata() {
            if(TOrderLanServerMethods_GetArtPropJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetArtPropJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArtPropJSON_Metadata;
        }

        public static class GetArtPropJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST returning an array from slot 2.
         */
        public GetArtPropJSONReturns GetArtPropJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArtPropJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArtPropJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArtPropJSONReturns ret = new GetArtPropJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetLocalizadoresJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetLocalizadoresJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetLocalizadoresJSON_Metadata() {
            if(TOrderLanServerMethods_GetLocalizadoresJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetLocalizadoresJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetLocalizadoresJSON_Metadata;
        }

        public static class GetLocalizadoresJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call; the result is cast to TJSONArray after execution.
         */
        public GetLocalizadoresJSONReturns GetLocalizadoresJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetLocalizadoresJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetLocalizadoresJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetLocalizadoresJSONReturns ret = new GetLocalizadoresJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSalonesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetSalonesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetSalonesJSON_Metadata() {
            if(TOrderLanServerMethods_GetSalonesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetSalonesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetSalonesJSON_Metadata;
        }

        public static class GetSalonesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call sharing its slot layout with GetLocalizadoresJSON.
         */
        public GetSalonesJSONReturns GetSalonesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetSalonesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetSalonesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetSalonesJSONReturns ret = new GetSalonesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for getImagenSalon's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_getImagenSalon_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_getImagenSalon_Metadata() {
            if(TOrderLanServerMethods_getImagenSalon_Metadata == null) {
                // Integer salon at 0 and a TStream result at 1.
                TOrderLanServerMethods_getImagenSalon_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("salon", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 33, "TStream")
                };
            }
            return TOrderLanServerMethods_getImagenSalon_Metadata;
        }

        /**
         * GET call with an int argument; having no error parameter, it returns the stream from
         * slot 1 directly instead of a holder.
         */
        public TStream getImagenSalon( int salon) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.getImagenSalon");
            cmd.prepare(get_TOrderLanServerMethods_getImagenSalon_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(salon);
            getConnection().execute(cmd);
            // The TStream is handed back as read; this method neither reads from it nor closes it,
            // so that is left to the caller.
            return cmd.getParameter(1).getValue().GetAsStream();
        }

        /**
         * Cache for getImagenLocalizador's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_getImagenLocalizador_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_getImagenLocalizador_Metadata() {
            if(TOrderLanServerMethods_getImagenLocalizador_Metadata == null) {
                // Integer imagen at 0 and a TStream result at 1.
                TOrderLanServerMethods_getImagenLocalizador_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("imagen", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 33, "TStream")
                };
            }
            return TOrderLanServerMethods_getImagenLocalizador_Metadata;
        }

        /**
         * Same shape as getImagenSalon under a different remote name: int written to slot 0,
         * stream returned from slot 1.
         */
        public TStream getImagenLocalizador( int imagen) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.getImagenLocalizador");
            cmd.prepare(get_TOrderLanServerMethods_getImagenLocalizador_Metadata());
            cmd.getParameter(0).getValue().SetAsInt32(imagen);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsStream();
        }

        /**
         * Cache for GetClientesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetClientesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetClientesJSON_Metadata() {
            if(TOrderLanServerMethods_GetClientesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetClientesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetClientesJSON_Metadata;
        }

        public static class GetClientesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call; error from slot 1 and array from slot 2.
         */
        public GetClientesJSONReturns GetClientesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetClientesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetClientesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetClientesJSONReturns ret = new GetClientesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArticulosJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArticulosJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArticulosJSON_Metadata() {
            if(TOrderLanServerMethods_GetArticulosJSON_Metadata == null) {
                // Mixed string types: grupo is an AnsiString at 1, almacen_ a String at 2, then
                // error at 3 and the array at 4.
                TOrderLanServerMethods_GetArticulosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("grupo", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("almacen_", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArticulosJSON_Metadata;
        }

        public static class GetArticulosJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Sends the login object plus two strings; error is read from slot 3 because three inputs
         * come before it.
         */
        public GetArticulosJSONReturns GetArticulosJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String grupo,  java.lang.String almacen_,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArticulosJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArticulosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // SetAsAnsiString for grupo and SetAsString for almacen_ follow the two different
            // types declared for slots 1 and 2.
            cmd.getParameter(1).getValue().SetAsAnsiString(grupo);
            cmd.getParameter(2).getValue().SetAsString(almacen_);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArticulosJSONReturns ret = new GetArticulosJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArticulosFiltroJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArticulosFiltroJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArticulosFiltroJSON_Metadata() {
            if(TOrderLanServerMethods_GetArticulosFiltroJSON_Metadata == null) {
                // Seven entries: JSONLogin 0, grupo 1, art_ini 2, art_fin 3, almacen_ 4, error 5,
                // array 6.
                TOrderLanServerMethods_GetArticulosFiltroJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("grupo", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("art_ini", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("art_fin", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("almacen_", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArticulosFiltroJSON_Metadata;
        }

        public static class GetArticulosFiltroJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Extends GetArticulosJSON with art_ini and art_fin between grupo and almacen_. The proxy
         * sends both as given without comparing or ordering them, and error comes back from slot
         * 5.
         */
        public GetArticulosFiltroJSONReturns GetArticulosFiltroJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String grupo,  String art_ini,  String art_fin,  java.lang.String almacen_,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArticulosFiltroJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArticulosFiltroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(grupo);
            // art_ini and art_fin are AnsiStrings while almacen_ two lines below is a String; the
            // setters follow the metadata types.
            cmd.getParameter(2).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(3).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(4).getValue().SetAsString(almacen_);
            cmd.getParameter(5).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArticulosFiltroJSONReturns ret = new GetArticulosFiltroJSONReturns();
            ret.error = cmd.getParameter(5).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArticulosCombinablesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArticulosCombinablesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArticulosCombinablesJSON_Metadata() {
            if(TOrderLanServerMethods_GetArticulosCombinablesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetArticulosCombinablesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArticulosCombinablesJSON_Metadata;
        }

        public static class GetArticulosCombinablesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call returning an array from slot 2.
         */
        public GetArticulosCombinablesJSONReturns GetArticulosCombinablesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArticulosCombinablesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArticulosCombinablesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArticulosCombinablesJSONReturns ret = new GetArticulosCombinablesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArticulosCombinablesFiltroJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArticulosCombinablesFiltroJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArticulosCombinablesFiltroJSON_Metadata() {
            if(TOrderLanServerMethods_GetArticulosCombinablesFiltroJSON_Metadata == null) {
                // JSONLogin 0, art_ini 1, art_fin 2, error 3, array 4; unlike
                // GetArticulosFiltroJSON there is no grupo or almacen_.
                TOrderLanServerMethods_GetArticulosCombinablesFiltroJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("art_ini", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("art_fin", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArticulosCombinablesFiltroJSON_Metadata;
        }

        public static class GetArticulosCombinablesFiltroJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Two AnsiString bounds after the login; error sits at slot 3 and the array at slot 4.
         */
        public GetArticulosCombinablesFiltroJSONReturns GetArticulosCombinablesFiltroJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String art_ini,  String art_fin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArticulosCombinablesFiltroJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArticulosCombinablesFiltroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(art_ini);
            cmd.getParameter(2).getValue().SetAsAnsiString(art_fin);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArticulosCombinablesFiltroJSONReturns ret = new GetArticulosCombinablesFiltroJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArtMenusJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArtMenusJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArtMenusJSON_Metadata() {
            if(TOrderLanServerMethods_GetArtMenusJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetArtMenusJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArtMenusJSON_Metadata;
        }

        public static class GetArtMenusJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call; error from slot 1, array from slot 2.
         */
        public GetArtMenusJSONReturns GetArtMenusJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArtMenusJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArtMenusJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArtMenusJSONReturns ret = new GetArtMenusJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetMenusJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetMenusJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetMenusJSON_Metadata() {
            if(TOrderLanServerMethods_GetMenusJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetMenusJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetMenusJSON_Metadata;
        }

        public static class GetMenusJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Same slots as GetArtMenusJSON; only the remote name differs.
         */
        public GetMenusJSONReturns GetMenusJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetMenusJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetMenusJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetMenusJSONReturns ret = new GetMenusJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetComentariosJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetComentariosJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetComentariosJSON_Metadata() {
            if(TOrderLanServerMethods_GetComentariosJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetComentariosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetComentariosJSON_Metadata;
        }

        public static class GetComentariosJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call with its array result cast from slot 2.
         */
        public GetComentariosJSONReturns GetComentariosJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetComentariosJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetComentariosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetComentariosJSONReturns ret = new GetComentariosJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetGruposJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetGruposJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetGruposJSON_Metadata() {
            if(TOrderLanServerMethods_GetGruposJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetGruposJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetGruposJSON_Metadata;
        }

        public static class GetGruposJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call; see GetGruposFiltroJSON and GetGruposFiltroV2JSON for the
         * filtered forms.
         */
        public GetGruposJSONReturns GetGruposJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetGruposJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetGruposJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetGruposJSONReturns ret = new GetGruposJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetGruposFiltroJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetGruposFiltroJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetGruposFiltroJSON_Metadata() {
            if(TOrderLanServerMethods_GetGruposFiltroJSON_Metadata == null) {
                // grupos at 1 as AnsiString, error at 2, array at 3.
                TOrderLanServerMethods_GetGruposFiltroJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("grupos", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetGruposFiltroJSON_Metadata;
        }

        public static class GetGruposFiltroJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Passes the grupos string through unchanged; error is read from slot 2 because grupos
         * sits ahead of it.
         */
        public GetGruposFiltroJSONReturns GetGruposFiltroJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String grupos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetGruposFiltroJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetGruposFiltroJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsAnsiString(grupos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetGruposFiltroJSONReturns ret = new GetGruposFiltroJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetSeriesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetSeriesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetSeriesJSON_Metadata() {
            if(TOrderLanServerMethods_GetSeriesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetSeriesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetSeriesJSON_Metadata;
        }

        public static class GetSeriesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call returning an array from slot 2.
         */
        public GetSeriesJSONReturns GetSeriesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetSeriesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetSeriesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetSeriesJSONReturns ret = new GetSeriesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for getImagen's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_getImagen_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_getImagen_Metadata() {
            if(TOrderLanServerMethods_getImagen_Metadata == null) {
                // pathImagen at 0 as AnsiString and a TStream result at 1.
                TOrderLanServerMethods_getImagen_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("pathImagen", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 33, "TStream")
                };
            }
            return TOrderLanServerMethods_getImagen_Metadata;
        }

        /**
         * GET call taking a text path instead of the int used by getImagenSalon; the stream from
         * slot 1 is returned directly. The path is forwarded unchanged, with no check on its
         * contents here.
         */
        public TStream getImagen( String pathImagen) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.getImagen");
            cmd.prepare(get_TOrderLanServerMethods_getImagen_Metadata());
            cmd.getParameter(0).getValue().SetAsAnsiString(pathImagen);
            getConnection().execute(cmd);
            return cmd.getParameter(1).getValue().GetAsStream();
        }

        /**
         * Cache for GetArticulosExtrasJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArticulosExtrasJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArticulosExtrasJSON_Metadata() {
            if(TOrderLanServerMethods_GetArticulosExtrasJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetArticulosExtrasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArticulosExtrasJSON_Metadata;
        }

        public static class GetArticulosExtrasJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call; error from slot 1, array from slot 2.
         */
        public GetArticulosExtrasJSONReturns GetArticulosExtrasJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArticulosExtrasJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArticulosExtrasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArticulosExtrasJSONReturns ret = new GetArticulosExtrasJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetExtrasJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetExtrasJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetExtrasJSON_Metadata() {
            if(TOrderLanServerMethods_GetExtrasJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetExtrasJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetExtrasJSON_Metadata;
        }

        public static class GetExtrasJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Same slots as GetArticulosExtrasJSON under its own remote name.
         */
        public GetExtrasJSONReturns GetExtrasJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetExtrasJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetExtrasJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetExtrasJSONReturns ret = new GetExtrasJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetTerminalesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetTerminalesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetTerminalesJSON_Metadata() {
            if(TOrderLanServerMethods_GetTerminalesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetTerminalesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetTerminalesJSON_Metadata;
        }

        public static class GetTerminalesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call returning an array from slot 2.
         */
        public GetTerminalesJSONReturns GetTerminalesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetTerminalesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetTerminalesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetTerminalesJSONReturns ret = new GetTerminalesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetGruposFiltroV2JSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetGruposFiltroV2JSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetGruposFiltroV2JSON_Metadata() {
            if(TOrderLanServerMethods_GetGruposFiltroV2JSON_Metadata == null) {
                // Two JSON objects (JSONLogin 0, JSONDatos 1), error 2, array 3; the filter
                // travels as a JSON object rather than the string used by GetGruposFiltroJSON.
                TOrderLanServerMethods_GetGruposFiltroV2JSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetGruposFiltroV2JSON_Metadata;
        }

        public static class GetGruposFiltroV2JSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Sends both objects as JSON values; the proxy does not inspect JSONDatos, so its keys are
         * whatever the caller put there.
         */
        public GetGruposFiltroV2JSONReturns GetGruposFiltroV2JSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetGruposFiltroV2JSON");
            cmd.prepare(get_TOrderLanServerMethods_GetGruposFiltroV2JSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetGruposFiltroV2JSONReturns ret = new GetGruposFiltroV2JSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetArticulosFiltroV2JSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetArticulosFiltroV2JSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetArticulosFiltroV2JSON_Metadata() {
            if(TOrderLanServerMethods_GetArticulosFiltroV2JSON_Metadata == null) {
                // JSONLogin 0, JSONDatos 1, error 2, array 3; the separate grupo, range and
                // almacen_ strings of GetArticulosFiltroJSON are absent.
                TOrderLanServerMethods_GetArticulosFiltroV2JSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetArticulosFiltroV2JSON_Metadata;
        }

        public static class GetArticulosFiltroV2JSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Same two-object form as GetGruposFiltroV2JSON; error from slot 2, array from slot 3.
         */
        public GetArticulosFiltroV2JSONReturns GetArticulosFiltroV2JSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetArticulosFiltroV2JSON");
            cmd.prepare(get_TOrderLanServerMethods_GetArticulosFiltroV2JSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetArticulosFiltroV2JSONReturns ret = new GetArticulosFiltroV2JSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for PrintEx's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_PrintEx_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_PrintEx_Metadata() {
            if(TOrderLanServerMethods_PrintEx_Metadata == null) {
                // An empty array: after the first call the field is non-null, so this empty list
                // is built once and reused like the others.
                TOrderLanServerMethods_PrintEx_Metadata = new DSRESTParameterMetaData[] {
                };
            }
            return TOrderLanServerMethods_PrintEx_Metadata;
        }

        /**
         * GET call with no arguments and no results; it returns nothing, so only a DBXException
         * can report a problem to the caller.
         */
        public void PrintEx() throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.GET);
            cmd.setText("TOrderLanServerMethods.PrintEx");
            cmd.prepare(get_TOrderLanServerMethods_PrintEx_Metadata());
            getConnection().execute(cmd);
        }

        /**
         * Cache for GetTicketsAparcadosJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetTicketsAparcadosJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetTicketsAparcadosJSON_Metadata() {
            if(TOrderLanServerMethods_GetTicketsAparcadosJSON_Metadata == null) {
                // JSONLogin 0, sCargarTodos 1 as String, iCaja 2 as Integer, sLocalizador 3 as
                // String, error 4, array 5.
                TOrderLanServerMethods_GetTicketsAparcadosJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("sCargarTodos", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iCaja", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("sLocalizador", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetTicketsAparcadosJSON_Metadata;
        }

        public static class GetTicketsAparcadosJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Mixes string and int inputs after the login. For example with iCaja 3, slot 2 carries 3
         * and the array result is read from slot 5, after the error at 4.
         */
        public GetTicketsAparcadosJSONReturns GetTicketsAparcadosJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  String sCargarTodos,  int iCaja,  String sLocalizador,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetTicketsAparcadosJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetTicketsAparcadosJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            // sCargarTodos is sent as a plain String; the proxy does not turn it into a flag or
            // check its value.
            cmd.getParameter(1).getValue().SetAsString(sCargarTodos);
            cmd.getParameter(2).getValue().SetAsInt32(iCaja);
            cmd.getParameter(3).getValue().SetAsString(sLocalizador);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetTicketsAparcadosJSONReturns ret = new GetTicketsAparcadosJSONReturns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AparcarYRecuperarTicketJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AparcarYRecuperarTicketJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AparcarYRecuperarTicketJSON_Metadata() {
            if(TOrderLanServerMethods_AparcarYRecuperarTicketJSON_Metadata == null) {
                // Twelve entries: two JSON objects, four Integers (0-based 2 to 5), sLocalizador
                // 6, two TDateTimes 7 and 8, Double 9, error 10 and an object result 11.
                TOrderLanServerMethods_AparcarYRecuperarTicketJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketAparcar", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iSerie", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iTicket", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iTurno", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iCaja", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("sLocalizador", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("dFechaAperturaTicket", 1, 11, "TDateTime"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("dFechaAperturaTurno", 1, 11, "TDateTime"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("dImporteTotal", 1, 7, "Double"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AparcarYRecuperarTicketJSON_Metadata;
        }

        public static class AparcarYRecuperarTicketJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Widest call in this class; every argument is written to its own slot from 0 to 10, then
         * error comes back from slot 10 and the object from slot 11.
         */
        public AparcarYRecuperarTicketJSONReturns AparcarYRecuperarTicketJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketAparcar,  int iSerie,  int iTicket,  int iTurno,  int iCaja,  String sLocalizador,  java.util.Date dFechaAperturaTicket,  java.util.Date dFechaAperturaTurno,  double dImporteTotal,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AparcarYRecuperarTicketJSON");
            cmd.prepare(get_TOrderLanServerMethods_AparcarYRecuperarTicketJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketAparcar);
            cmd.getParameter(2).getValue().SetAsInt32(iSerie);
            cmd.getParameter(3).getValue().SetAsInt32(iTicket);
            cmd.getParameter(4).getValue().SetAsInt32(iTurno);
            cmd.getParameter(5).getValue().SetAsInt32(iCaja);
            cmd.getParameter(6).getValue().SetAsString(sLocalizador);
            // Both dates go through SetAsDateTime, in the order ticket then turno, matching slots
            // 7 and 8.
            cmd.getParameter(7).getValue().SetAsDateTime(dFechaAperturaTicket);
            cmd.getParameter(8).getValue().SetAsDateTime(dFechaAperturaTurno);
            // dImporteTotal is sent as a double through SetAsDouble, so any binary rounding in the
            // value carries over unchanged.
            cmd.getParameter(9).getValue().SetAsDouble(dImporteTotal);
            cmd.getParameter(10).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AparcarYRecuperarTicketJSONReturns ret = new AparcarYRecuperarTicketJSONReturns();
            ret.error = cmd.getParameter(10).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(11).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AparcarTicketJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AparcarTicketJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AparcarTicketJSON_Metadata() {
            if(TOrderLanServerMethods_AparcarTicketJSON_Metadata == null) {
                // Two JSON objects and error, with no result entry.
                TOrderLanServerMethods_AparcarTicketJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketAparcar", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_AparcarTicketJSON_Metadata;
        }

        /**
         * Holds only error, as the metadata has no result slot.
         */
        public static class AparcarTicketJSONReturns {
            public String error;
        }

        /**
         * Sends just the login and the ticket object; unlike AparcarYRecuperarTicketJSON nothing
         * but ret.error comes back, read from slot 2.
         */
        public AparcarTicketJSONReturns AparcarTicketJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketAparcar,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AparcarTicketJSON");
            cmd.prepare(get_TOrderLanServerMethods_AparcarTicketJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketAparcar);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AparcarTicketJSONReturns ret = new AparcarTicketJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for AddLineaTicket's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicket_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicket_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicket_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, articulo_ 2, cantidad 3, JSONExtras 4 as TJSONArray,
                // error 5, object result 6.
                TOrderLanServerMethods_AddLineaTicket_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("articulo_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("cantidad", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONExtras", 1, 37, "TJSONArray"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicket_Metadata;
        }

        public static class AddLineaTicketReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * cantidad is a String sent as AnsiString, so quantities travel as text and the proxy does
         * no numeric parsing or checking.
         */
        public AddLineaTicketReturns AddLineaTicket( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  String articulo_,  String cantidad,  com.lanronia.javaandroid.TJSONArray JSONExtras,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicket");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicket_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsAnsiString(articulo_);
            cmd.getParameter(3).getValue().SetAsAnsiString(cantidad);
            // JSONExtras is an array input; SetAsJSONValue accepts it just as it does the object
            // inputs.
            cmd.getParameter(4).getValue().SetAsJSONValue(JSONExtras);
            cmd.getParameter(5).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicketReturns ret = new AddLineaTicketReturns();
            ret.error = cmd.getParameter(5).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaTicket_v2's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicket_v2_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicket_v2_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicket_v2_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, JSONDatos 2, JSONExtras 3, error 4, object result 5;
                // the separate article and quantity strings of AddLineaTicket are gone.
                TOrderLanServerMethods_AddLineaTicket_v2_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONExtras", 1, 37, "TJSONArray"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicket_v2_Metadata;
        }

        public static class AddLineaTicket_v2Returns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Four JSON inputs then error; the object result is read from slot 5, one past error at 4.
         */
        public AddLineaTicket_v2Returns AddLineaTicket_v2( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  com.lanronia.javaandroid.TJSONObject JSONDatos,  com.lanronia.javaandroid.TJSONArray JSONExtras,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicket_v2");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicket_v2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(3).getValue().SetAsJSONValue(JSONExtras);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicket_v2Returns ret = new AddLineaTicket_v2Returns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaTicketCombinado's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicketCombinado_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicketCombinado_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicketCombinado_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, articuloBase_ 2, articuloComb_ 3, cantidad 4 (all
                // three AnsiString), error 5, object 6.
                TOrderLanServerMethods_AddLineaTicketCombinado_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("articuloBase_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("articuloComb_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("cantidad", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicketCombinado_Metadata;
        }

        public static class AddLineaTicketCombinadoReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Two article strings and a quantity string after the login and ticket, with no extras
         * array; error from slot 5, object from slot 6.
         */
        public AddLineaTicketCombinadoReturns AddLineaTicketCombinado( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  String articuloBase_,  String articuloComb_,  String cantidad,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicketCombinado");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicketCombinado_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsAnsiString(articuloBase_);
            cmd.getParameter(3).getValue().SetAsAnsiString(articuloComb_);
            cmd.getParameter(4).getValue().SetAsAnsiString(cantidad);
            cmd.getParameter(5).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicketCombinadoReturns ret = new AddLineaTicketCombinadoReturns();
            ret.error = cmd.getParameter(5).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaTicketCombinadoV2's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicketCombinadoV2_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicketCombinadoV2_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicketCombinadoV2_Metadata == null) {
                // As in AddLineaTicketCombinado, with propiedad_ 5 and valor_ 6 as String added,
                // pushing error to 7 and the object to 8.
                TOrderLanServerMethods_AddLineaTicketCombinadoV2_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("articuloBase_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("articuloComb_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("cantidad", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("propiedad_", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("valor_", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicketCombinadoV2_Metadata;
        }

        public static class AddLineaTicketCombinadoV2Returns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * propiedad_ and valor_ go through SetAsString while the earlier three strings use
         * SetAsAnsiString, matching their metadata types.
         */
        public AddLineaTicketCombinadoV2Returns AddLineaTicketCombinadoV2( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  String articuloBase_,  String articuloComb_,  String cantidad,  String propiedad_,  String valor_,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicketCombinadoV2");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicketCombinadoV2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsAnsiString(articuloBase_);
            cmd.getParameter(3).getValue().SetAsAnsiString(articuloComb_);
            cmd.getParameter(4).getValue().SetAsAnsiString(cantidad);
            cmd.getParameter(5).getValue().SetAsString(propiedad_);
            cmd.getParameter(6).getValue().SetAsString(valor_);
            cmd.getParameter(7).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicketCombinadoV2Returns ret = new AddLineaTicketCombinadoV2Returns();
            ret.error = cmd.getParameter(7).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(8).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaTicketCombinado_v3's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicketCombinado_v3_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicketCombinado_v3_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicketCombinado_v3_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, JSONDatos 2, error 3, object 4.
                TOrderLanServerMethods_AddLineaTicketCombinado_v3_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicketCombinado_v3_Metadata;
        }

        public static class AddLineaTicketCombinado_v3Returns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Replaces the article, quantity and property strings of the earlier combined calls with a
         * single JSONDatos object; error from slot 3, object from slot 4.
         */
        public AddLineaTicketCombinado_v3Returns AddLineaTicketCombinado_v3( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicketCombinado_v3");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicketCombinado_v3_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicketCombinado_v3Returns ret = new AddLineaTicketCombinado_v3Returns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaTicketDesglose's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicketDesglose_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicketDesglose_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicketDesglose_Metadata == null) {
                // Nine entries: login 0, ticket 1, articulo_ 2, descripcionProp 3, valorProp 4,
                // cantidad 5 (four AnsiStrings), JSONExtras 6, error 7, object 8.
                TOrderLanServerMethods_AddLineaTicketDesglose_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("articulo_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("descripcionProp", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("valorProp", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("cantidad", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONExtras", 1, 37, "TJSONArray"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicketDesglose_Metadata;
        }

        public static class AddLineaTicketDesgloseReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Four AnsiStrings between the ticket and the extras array; a reordered call would send,
         * say, valorProp into the descripcionProp slot without any error from this proxy.
         */
        public AddLineaTicketDesgloseReturns AddLineaTicketDesglose( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  String articulo_,  String descripcionProp,  String valorProp,  String cantidad,  com.lanronia.javaandroid.TJSONArray JSONExtras,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicketDesglose");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicketDesglose_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsAnsiString(articulo_);
            cmd.getParameter(3).getValue().SetAsAnsiString(descripcionProp);
            cmd.getParameter(4).getValue().SetAsAnsiString(valorProp);
            cmd.getParameter(5).getValue().SetAsAnsiString(cantidad);
            cmd.getParameter(6).getValue().SetAsJSONValue(JSONExtras);
            cmd.getParameter(7).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicketDesgloseReturns ret = new AddLineaTicketDesgloseReturns();
            ret.error = cmd.getParameter(7).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(8).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaTicketDesglose_v2's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaTicketDesglose_v2_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaTicketDesglose_v2_Metadata() {
            if(TOrderLanServerMethods_AddLineaTicketDesglose_v2_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, JSONDatos 2, JSONExtras 3, error 4, object 5; same
                // slot layout as AddLineaTicket_v2.
                TOrderLanServerMethods_AddLineaTicketDesglose_v2_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONExtras", 1, 37, "TJSONArray"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaTicketDesglose_v2_Metadata;
        }

        public static class AddLineaTicketDesglose_v2Returns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Same argument list as AddLineaTicket_v2 but a different remote name; error from slot 4,
         * object from slot 5.
         */
        public AddLineaTicketDesglose_v2Returns AddLineaTicketDesglose_v2( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  com.lanronia.javaandroid.TJSONObject JSONDatos,  com.lanronia.javaandroid.TJSONArray JSONExtras,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaTicketDesglose_v2");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaTicketDesglose_v2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(3).getValue().SetAsJSONValue(JSONExtras);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaTicketDesglose_v2Returns ret = new AddLineaTicketDesglose_v2Returns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaMenu's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaMenu_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaMenu_Metadata() {
            if(TOrderLanServerMethods_AddLineaMenu_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, menu_ 2, JSONLineasMenu 3, cantidad 4, error 5,
                // object 6; here cantidad comes after the array, unlike AddLineaTicket.
                TOrderLanServerMethods_AddLineaMenu_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("menu_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLineasMenu", 1, 37, "TJSONArray"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("cantidad", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaMenu_Metadata;
        }

        public static class AddLineaMenuReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Parameter order puts the array before cantidad, matching slots 3 and 4, so the two
         * setters at those slots must not be swapped.
         */
        public AddLineaMenuReturns AddLineaMenu( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  String menu_,  com.lanronia.javaandroid.TJSONArray JSONLineasMenu,  String cantidad,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaMenu");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaMenu_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsAnsiString(menu_);
            cmd.getParameter(3).getValue().SetAsJSONValue(JSONLineasMenu);
            cmd.getParameter(4).getValue().SetAsAnsiString(cantidad);
            cmd.getParameter(5).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaMenuReturns ret = new AddLineaMenuReturns();
            ret.error = cmd.getParameter(5).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(6).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AddLineaMenu_v2's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AddLineaMenu_v2_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AddLineaMenu_v2_Metadata() {
            if(TOrderLanServerMethods_AddLineaMenu_v2_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, JSONDatos 2, JSONLineasMenu 3, error 4, object 5.
                TOrderLanServerMethods_AddLineaMenu_v2_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLineasMenu", 1, 37, "TJSONArray"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_AddLineaMenu_v2_Metadata;
        }

        public static class AddLineaMenu_v2Returns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * menu_ and cantidad from AddLineaMenu are replaced by a JSONDatos object; error from slot
         * 4, object from slot 5.
         */
        public AddLineaMenu_v2Returns AddLineaMenu_v2( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  com.lanronia.javaandroid.TJSONObject JSONDatos,  com.lanronia.javaandroid.TJSONArray JSONLineasMenu,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AddLineaMenu_v2");
            cmd.prepare(get_TOrderLanServerMethods_AddLineaMenu_v2_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(3).getValue().SetAsJSONValue(JSONLineasMenu);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AddLineaMenu_v2Returns ret = new AddLineaMenu_v2Returns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(5).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for CobrarTicketJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_CobrarTicketJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_CobrarTicketJSON_Metadata() {
            if(TOrderLanServerMethods_CobrarTicketJSON_Metadata == null) {
                // JSONLogin 0, JSONTicketACobrar 1, factura 2, dividido 3, imprimir 4 (Integers),
                // localizador_ 5 as AnsiString, error 6, object 7.
                TOrderLanServerMethods_CobrarTicketJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketACobrar", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("factura", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("dividido", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("imprimir", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("localizador_", 1, 1, "AnsiString"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_CobrarTicketJSON_Metadata;
        }

        public static class CobrarTicketJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Three ints travel in argument order factura, dividido, imprimir; the proxy puts no
         * limits on their values, so any int the caller passes is sent.
         */
        public CobrarTicketJSONReturns CobrarTicketJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketACobrar,  int factura,  int dividido,  int imprimir,  String localizador_,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.CobrarTicketJSON");
            cmd.prepare(get_TOrderLanServerMethods_CobrarTicketJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketACobrar);
            cmd.getParameter(2).getValue().SetAsInt32(factura);
            cmd.getParameter(3).getValue().SetAsInt32(dividido);
            cmd.getParameter(4).getValue().SetAsInt32(imprimir);
            cmd.getParameter(5).getValue().SetAsAnsiString(localizador_);
            cmd.getParameter(6).getValue().SetAsString(error);
            getConnection().execute(cmd);
            CobrarTicketJSONReturns ret = new CobrarTicketJSONReturns();
            // Three ints and a string sit between the ticket and the error, putting error at slot
            // 6.
            ret.error = cmd.getParameter(6).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(7).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ConsolidarCuentaJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_ConsolidarCuentaJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_ConsolidarCuentaJSON_Metadata() {
            if(TOrderLanServerMethods_ConsolidarCuentaJSON_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, error 2, object 3.
                TOrderLanServerMethods_ConsolidarCuentaJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_ConsolidarCuentaJSON_Metadata;
        }

        public static class ConsolidarCuentaJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * POST with login and ticket objects; error from slot 2, object from slot 3.
         */
        public ConsolidarCuentaJSONReturns ConsolidarCuentaJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.ConsolidarCuentaJSON");
            cmd.prepare(get_TOrderLanServerMethods_ConsolidarCuentaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            ConsolidarCuentaJSONReturns ret = new ConsolidarCuentaJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ImprimirCuentaJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_ImprimirCuentaJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_ImprimirCuentaJSON_Metadata() {
            if(TOrderLanServerMethods_ImprimirCuentaJSON_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, iAparcar 2 as Integer, error 3, object 4.
                TOrderLanServerMethods_ImprimirCuentaJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iAparcar", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_ImprimirCuentaJSON_Metadata;
        }

        public static class ImprimirCuentaJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * iAparcar is written as an int to slot 2; error comes from slot 3 and the object from
         * slot 4.
         */
        public ImprimirCuentaJSONReturns ImprimirCuentaJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  int iAparcar,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.ImprimirCuentaJSON");
            cmd.prepare(get_TOrderLanServerMethods_ImprimirCuentaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsInt32(iAparcar);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            ImprimirCuentaJSONReturns ret = new ImprimirCuentaJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for EnviarComandaJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_EnviarComandaJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_EnviarComandaJSON_Metadata() {
            if(TOrderLanServerMethods_EnviarComandaJSON_Metadata == null) {
                // Same inputs as ImprimirCuentaJSON but no result entry, so error at 3 is the last
                // slot.
                TOrderLanServerMethods_EnviarComandaJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iAparcar", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_EnviarComandaJSON_Metadata;
        }

        /**
         * Only error, since no result slot is declared.
         */
        public static class EnviarComandaJSONReturns {
            public String error;
        }

        /**
         * POST sending login, ticket and iAparcar; apart from an exception, ret.error from slot 3
         * is the only feedback.
         */
        public EnviarComandaJSONReturns EnviarComandaJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  int iAparcar,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.EnviarComandaJSON");
            cmd.prepare(get_TOrderLanServerMethods_EnviarComandaJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsInt32(iAparcar);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            EnviarComandaJSONReturns ret = new EnviarComandaJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for EnviarComandaV5JSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_EnviarComandaV5JSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_EnviarComandaV5JSON_Metadata() {
            if(TOrderLanServerMethods_EnviarComandaV5JSON_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, error 2, object 3; no iAparcar slot, unlike
                // EnviarComandaJSON.
                TOrderLanServerMethods_EnviarComandaV5JSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_EnviarComandaV5JSON_Metadata;
        }

        public static class EnviarComandaV5JSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Drops iAparcar and adds an object result; error from slot 2, object from slot 3.
         */
        public EnviarComandaV5JSONReturns EnviarComandaV5JSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.EnviarComandaV5JSON");
            cmd.prepare(get_TOrderLanServerMethods_EnviarComandaV5JSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            EnviarComandaV5JSONReturns ret = new EnviarComandaV5JSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for EnviarOrdenJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_EnviarOrdenJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_EnviarOrdenJSON_Metadata() {
            if(TOrderLanServerMethods_EnviarOrdenJSON_Metadata == null) {
                // JSONLogin 0, JSONTicket 1, usOrden 2 as String, iAparcar 3 as Integer, error 4;
                // no result entry.
                TOrderLanServerMethods_EnviarOrdenJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicket", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("usOrden", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iAparcar", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_EnviarOrdenJSON_Metadata;
        }

        public static class EnviarOrdenJSONReturns {
            public String error;
        }

        /**
         * usOrden is sent with SetAsString and iAparcar with SetAsInt32; only ret.error from slot
         * 4 comes back.
         */
        public EnviarOrdenJSONReturns EnviarOrdenJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicket,  String usOrden,  int iAparcar,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.EnviarOrdenJSON");
            cmd.prepare(get_TOrderLanServerMethods_EnviarOrdenJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicket);
            cmd.getParameter(2).getValue().SetAsString(usOrden);
            cmd.getParameter(3).getValue().SetAsInt32(iAparcar);
            cmd.getParameter(4).getValue().SetAsString(error);
            getConnection().execute(cmd);
            EnviarOrdenJSONReturns ret = new EnviarOrdenJSONReturns();
            ret.error = cmd.getParameter(4).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for CambiarLocalizadorTicketAparcado's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_CambiarLocalizadorTicketAparcado_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_CambiarLocalizadorTicketAparcado_Metadata() {
            if(TOrderLanServerMethods_CambiarLocalizadorTicketAparcado_Metadata == null) {
                // Two JSON objects, error at 2 and an object result at 3.
                TOrderLanServerMethods_CambiarLocalizadorTicketAparcado_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketOrderLan", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_CambiarLocalizadorTicketAparcado_Metadata;
        }

        public static class CambiarLocalizadorTicketAparcadoReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * POST with login and ticket objects; error from slot 2, updated object from slot 3.
         */
        public CambiarLocalizadorTicketAparcadoReturns CambiarLocalizadorTicketAparcado( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketOrderLan,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.CambiarLocalizadorTicketAparcado");
            cmd.prepare(get_TOrderLanServerMethods_CambiarLocalizadorTicketAparcado_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketOrderLan);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            CambiarLocalizadorTicketAparcadoReturns ret = new CambiarLocalizadorTicketAparcadoReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for AnularTicketAparcado's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AnularTicketAparcado_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AnularTicketAparcado_Metadata() {
            if(TOrderLanServerMethods_AnularTicketAparcado_Metadata == null) {
                // Two JSON objects and error at 2; no result entry.
                TOrderLanServerMethods_AnularTicketAparcado_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketAnular", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_AnularTicketAparcado_Metadata;
        }

        public static class AnularTicketAparcadoReturns {
            public String error;
        }

        /**
         * Only ret.error is returned; the proxy itself does nothing to the ticket object it sends.
         */
        public AnularTicketAparcadoReturns AnularTicketAparcado( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketAnular,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AnularTicketAparcado");
            cmd.prepare(get_TOrderLanServerMethods_AnularTicketAparcado_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketAnular);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AnularTicketAparcadoReturns ret = new AnularTicketAparcadoReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for AgruparTickets' metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_AgruparTickets_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_AgruparTickets_Metadata() {
            if(TOrderLanServerMethods_AgruparTickets_Metadata == null) {
                // JSONLogin 0, JSONTicketOrigen 1, JSONTicketDestino 2, error 3; no result entry.
                TOrderLanServerMethods_AgruparTickets_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketOrigen", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketDestino", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_AgruparTickets_Metadata;
        }

        public static class AgruparTicketsReturns {
            public String error;
        }

        /**
         * Origin goes to slot 1 and destination to slot 2, in argument order; swapping the two
         * arguments would swap the slots with no check here.
         */
        public AgruparTicketsReturns AgruparTickets( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketOrigen,  com.lanronia.javaandroid.TJSONObject JSONTicketDestino,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.AgruparTickets");
            cmd.prepare(get_TOrderLanServerMethods_AgruparTickets_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketOrigen);
            cmd.getParameter(2).getValue().SetAsJSONValue(JSONTicketDestino);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            AgruparTicketsReturns ret = new AgruparTicketsReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for ConsultaEstadoCocina's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_ConsultaEstadoCocina_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_ConsultaEstadoCocina_Metadata() {
            if(TOrderLanServerMethods_ConsultaEstadoCocina_Metadata == null) {
                // JSONLogin 0, iSerie 1, iNumero 2 (Integers), error 3, array 4.
                TOrderLanServerMethods_ConsultaEstadoCocina_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iSerie", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iNumero", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_ConsultaEstadoCocina_Metadata;
        }

        public static class ConsultaEstadoCocinaReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Looks up by two ints; for example iSerie 1 and iNumero 25 fill slots 1 and 2, error
         * comes back from 3 and the array from 4.
         */
        public ConsultaEstadoCocinaReturns ConsultaEstadoCocina( com.lanronia.javaandroid.TJSONObject JSONLogin,  int iSerie,  int iNumero,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.ConsultaEstadoCocina");
            cmd.prepare(get_TOrderLanServerMethods_ConsultaEstadoCocina_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsInt32(iSerie);
            cmd.getParameter(2).getValue().SetAsInt32(iNumero);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            ConsultaEstadoCocinaReturns ret = new ConsultaEstadoCocinaReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for ConsultaEstadoCocinaLoc's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_ConsultaEstadoCocinaLoc_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_ConsultaEstadoCocinaLoc_Metadata() {
            if(TOrderLanServerMethods_ConsultaEstadoCocinaLoc_Metadata == null) {
                // JSONLogin 0, sLocalizador 1 as String, error 2, array 3.
                TOrderLanServerMethods_ConsultaEstadoCocinaLoc_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("sLocalizador", 1, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_ConsultaEstadoCocinaLoc_Metadata;
        }

        public static class ConsultaEstadoCocinaLocReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Single-string form of ConsultaEstadoCocina: the two ints are replaced by sLocalizador,
         * so error moves up to slot 2 and the array to 3.
         */
        public ConsultaEstadoCocinaLocReturns ConsultaEstadoCocinaLoc( com.lanronia.javaandroid.TJSONObject JSONLogin,  String sLocalizador,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.ConsultaEstadoCocinaLoc");
            cmd.prepare(get_TOrderLanServerMethods_ConsultaEstadoCocinaLoc_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(sLocalizador);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            ConsultaEstadoCocinaLocReturns ret = new ConsultaEstadoCocinaLocReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for SincronizarTicketJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_SincronizarTicketJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_SincronizarTicketJSON_Metadata() {
            if(TOrderLanServerMethods_SincronizarTicketJSON_Metadata == null) {
                // JSONLogin 0, JSONTicketSinc 1, iSiguienteAccion 2 as Integer, error 3, object 4.
                TOrderLanServerMethods_SincronizarTicketJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONTicketSinc", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("iSiguienteAccion", 1, 6, "Integer"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_SincronizarTicketJSON_Metadata;
        }

        public static class SincronizarTicketJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Sends the ticket object with an int; error from slot 3 and the object from slot 4. The
         * int is passed as given, with no check on its value.
         */
        public SincronizarTicketJSONReturns SincronizarTicketJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONTicketSinc,  int iSiguienteAccion,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.SincronizarTicketJSON");
            cmd.prepare(get_TOrderLanServerMethods_SincronizarTicketJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONTicketSinc);
            cmd.getParameter(2).getValue().SetAsInt32(iSiguienteAccion);
            cmd.getParameter(3).getValue().SetAsString(error);
            getConnection().execute(cmd);
            SincronizarTicketJSONReturns ret = new SincronizarTicketJSONReturns();
            ret.error = cmd.getParameter(3).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(4).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetDesglosesJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetDesglosesJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetDesglosesJSON_Metadata() {
            if(TOrderLanServerMethods_GetDesglosesJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetDesglosesJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetDesglosesJSON_Metadata;
        }

        public static class GetDesglosesJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call returning an array from slot 2.
         */
        public GetDesglosesJSONReturns GetDesglosesJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetDesglosesJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetDesglosesJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetDesglosesJSONReturns ret = new GetDesglosesJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for this method's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetReservasHotelanJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetReservasHotelanJSON_Metadata() {
            if(TOrderLanServerMethods_GetReservasHotelanJSON_Metadata == null) {
                // Login 0, error 1, array 2.
                TOrderLanServerMethods_GetReservasHotelanJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetReservasHotelanJSON_Metadata;
        }

        public static class GetReservasHotelanJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Login-only POST list call with the same slots as GetDesglosesJSON; only the remote name
         * differs.
         */
        public GetReservasHotelanJSONReturns GetReservasHotelanJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetReservasHotelanJSON");
            cmd.prepare(get_TOrderLanServerMethods_GetReservasHotelanJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetReservasHotelanJSONReturns ret = new GetReservasHotelanJSONReturns();
            ret.error = cmd.getParameter(1).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(2).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetDocumentos' metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetDocumentos_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetDocumentos_Metadata() {
            if(TOrderLanServerMethods_GetDocumentos_Metadata == null) {
                // JSONLogin 0, JSONDatos 1, error 2, array 3.
                TOrderLanServerMethods_GetDocumentos_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONArray")
                };
            }
            return TOrderLanServerMethods_GetDocumentos_Metadata;
        }

        public static class GetDocumentosReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONArray returnValue;
        }

        /**
         * Plural form: the result is cast to TJSONArray, where GetDocumento below, with identical
         * inputs, casts to TJSONObject.
         */
        public GetDocumentosReturns GetDocumentos( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetDocumentos");
            cmd.prepare(get_TOrderLanServerMethods_GetDocumentos_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetDocumentosReturns ret = new GetDocumentosReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONArray) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GetDocumento's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GetDocumento_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GetDocumento_Metadata() {
            if(TOrderLanServerMethods_GetDocumento_Metadata == null) {
                // Same inputs as GetDocumentos but the result at 3 is a TJSONObject.
                TOrderLanServerMethods_GetDocumento_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_GetDocumento_Metadata;
        }

        public static class GetDocumentoReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Same argument slots as GetDocumentos; an array arriving in slot 3 here would fail the
         * TJSONObject cast with ClassCastException.
         */
        public GetDocumentoReturns GetDocumento( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GetDocumento");
            cmd.prepare(get_TOrderLanServerMethods_GetDocumento_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GetDocumentoReturns ret = new GetDocumentoReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for PutLog's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_PutLog_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_PutLog_Metadata() {
            if(TOrderLanServerMethods_PutLog_Metadata == null) {
                // Two JSON object inputs with neither an error entry nor a result entry.
                TOrderLanServerMethods_PutLog_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLog", 1, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_PutLog_Metadata;
        }

        /**
         * POST with login and log objects; it returns nothing, so the caller learns of problems
         * only through a DBXException.
         */
        public void PutLog( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONLog) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.PutLog");
            cmd.prepare(get_TOrderLanServerMethods_PutLog_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONLog);
            getConnection().execute(cmd);
        }

        /**
         * Cache for ActualizarDisponibilidad's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_ActualizarDisponibilidad_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_ActualizarDisponibilidad_Metadata() {
            if(TOrderLanServerMethods_ActualizarDisponibilidad_Metadata == null) {
                // JSONLogin 0, JSONLinea 1, error 2; no result entry.
                TOrderLanServerMethods_ActualizarDisponibilidad_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLinea", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String")
                };
            }
            return TOrderLanServerMethods_ActualizarDisponibilidad_Metadata;
        }

        public static class ActualizarDisponibilidadReturns {
            public String error;
        }

        /**
         * Only ret.error, read from slot 2, comes back.
         */
        public ActualizarDisponibilidadReturns ActualizarDisponibilidad( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONLinea,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.ActualizarDisponibilidad");
            cmd.prepare(get_TOrderLanServerMethods_ActualizarDisponibilidad_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONLinea);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            ActualizarDisponibilidadReturns ret = new ActualizarDisponibilidadReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            return ret;
        }

        /**
         * Cache for this notification call's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_updateNotificacionBellabot_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_updateNotificacionBellabot_Metadata() {
            if(TOrderLanServerMethods_updateNotificacionBellabot_Metadata == null) {
                // One JSON object input and nothing else, not even an error slot.
                TOrderLanServerMethods_updateNotificacionBellabot_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONNotifyMsg", 1, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_updateNotificacionBellabot_Metadata;
        }

        /**
         * The only POST call here without a login object; it sends JSONNotifyMsg alone and returns
         * nothing.
         */
        public void updateNotificacionBellabot( com.lanronia.javaandroid.TJSONObject JSONNotifyMsg) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.updateNotificacionBellabot");
            cmd.prepare(get_TOrderLanServerMethods_updateNotificacionBellabot_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONNotifyMsg);
            getConnection().execute(cmd);
        }

        /**
         * Cache for EnviarConfiguracionADispositivoJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_EnviarConfiguracionADispositivoJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_EnviarConfiguracionADispositivoJSON_Metadata() {
            if(TOrderLanServerMethods_EnviarConfiguracionADispositivoJSON_Metadata == null) {
                // JSONLogin 0, JSONDatos 1, error 2, object 3.
                TOrderLanServerMethods_EnviarConfiguracionADispositivoJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 37, "TJSONObject")
                };
            }
            return TOrderLanServerMethods_EnviarConfiguracionADispositivoJSON_Metadata;
        }

        public static class EnviarConfiguracionADispositivoJSONReturns {
            public String error;
            public com.lanronia.javaandroid.TJSONObject returnValue;
        }

        /**
         * Two-object POST; error from slot 2 and the object result from slot 3.
         */
        public EnviarConfiguracionADispositivoJSONReturns EnviarConfiguracionADispositivoJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.EnviarConfiguracionADispositivoJSON");
            cmd.prepare(get_TOrderLanServerMethods_EnviarConfiguracionADispositivoJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            EnviarConfiguracionADispositivoJSONReturns ret = new EnviarConfiguracionADispositivoJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            ret.returnValue = (com.lanronia.javaandroid.TJSONObject) cmd.getParameter(3).getValue().GetAsJSONValue();
            return ret;
        }

        /**
         * Cache for GuardarConfiguracionEnServicioJSON's metadata.
         */
        private DSRESTParameterMetaData[] TOrderLanServerMethods_GuardarConfiguracionEnServicioJSON_Metadata;
        private DSRESTParameterMetaData[] get_TOrderLanServerMethods_GuardarConfiguracionEnServicioJSON_Metadata() {
            if(TOrderLanServerMethods_GuardarConfiguracionEnServicioJSON_Metadata == null) {
                // Same inputs as EnviarConfiguracionADispositivoJSON, but the result at 3 is an
                // Integer.
                TOrderLanServerMethods_GuardarConfiguracionEnServicioJSON_Metadata = new DSRESTParameterMetaData[] {
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONLogin", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("JSONDatos", 1, 37, "TJSONObject"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("error", 3, 26, "String"),
                    new com.lanronia.javaandroid.DSRESTParameterMetaData("", 4, 6, "Integer")
                };
            }
            return TOrderLanServerMethods_GuardarConfiguracionEnServicioJSON_Metadata;
        }

        public static class GuardarConfiguracionEnServicioJSONReturns {
            public String error;
            public int returnValue;
        }

        /**
         * Same argument slots as EnviarConfiguracionADispositivoJSON; error from slot 2 and the
         * int result from slot 3.
         */
        public GuardarConfiguracionEnServicioJSONReturns GuardarConfiguracionEnServicioJSON( com.lanronia.javaandroid.TJSONObject JSONLogin,  com.lanronia.javaandroid.TJSONObject JSONDatos,  java.lang.String error) throws DBXException {
            DSRESTCommand cmd = getConnection().CreateCommand();
            cmd.setRequestType(DSHTTPRequestType.POST);
            cmd.setText("TOrderLanServerMethods.GuardarConfiguracionEnServicioJSON");
            cmd.prepare(get_TOrderLanServerMethods_GuardarConfiguracionEnServicioJSON_Metadata());
            cmd.getParameter(0).getValue().SetAsJSONValue(JSONLogin);
            cmd.getParameter(1).getValue().SetAsJSONValue(JSONDatos);
            cmd.getParameter(2).getValue().SetAsString(error);
            getConnection().execute(cmd);
            GuardarConfiguracionEnServicioJSONReturns ret = new GuardarConfiguracionEnServicioJSONReturns();
            ret.error = cmd.getParameter(2).getValue().GetAsString();
            // GetAsInt32 matches the Integer type declared for slot 3; no cast is involved.
            ret.returnValue = cmd.getParameter(3).getValue().GetAsInt32();
            return ret;
        }
    }
}
