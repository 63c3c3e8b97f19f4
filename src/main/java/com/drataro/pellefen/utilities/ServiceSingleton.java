/*
 * Holds one lazily created shared object with a download flag; initInstance must run before
 * getInstance, which otherwise returns null.
 */
package com.drataro.pellefen.utilities;

public class ServiceSingleton {

	private static ServiceSingleton instance;
	public boolean isDownloadingForms = false;
	
    private ServiceSingleton() {}
   
    public static void initInstance() {
        if (instance == null) {
        	instance = new ServiceSingleton();
        }
       }

    public static ServiceSingleton getInstance() {
        return instance;
    }

}
