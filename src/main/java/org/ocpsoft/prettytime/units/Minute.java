package org.ocpsoft.prettytime.units;

public class Minute extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Minute() {
      this.setMillisPerUnit(1000L * 60L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Minute";
   }
}
