package org.ocpsoft.prettytime.units;

public class Hour extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Hour() {
      this.setMillisPerUnit(1000L * 60L * 60L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Hour";
   }
}
