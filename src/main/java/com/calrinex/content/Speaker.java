package com.calrinex.content;

/**
 * Gson-mapped speaker. The JSON keys are the API's own: nombre (name) and localidad (place).
 */
public class Speaker {

    private String nombre;
    private String localidad;

    public String getNombre() {
        return nombre;
    }

    public String getLocalidad() {
        return localidad;
    }
}
