package com.hp.asd.mpmu.client.execution;

import java.net.URL;

/**
 * Specialized SoapSession subclass for accessing the admin target of the MPMU
 * Server's SOAP API.
 * 
 */
public class AdminSoapSession extends SoapSession {

   public AdminSoapSession(URL serviceUrl) {
      super(serviceUrl);
   }

   protected String getSoapActionUri() {
      return "http://vendor.example/mpmu/server/admin";
   }

   protected String getTargetObjectUri() {
      return "http://vendor.example/mpmu/server/admin";
   }

}
