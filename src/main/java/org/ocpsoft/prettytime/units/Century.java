package org.ocpsoft.prettytime.units;

public class Century extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Century() {
      this.setMillisPerUnit(3155692597470L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Century";
   }
}
