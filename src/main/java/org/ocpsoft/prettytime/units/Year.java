package org.ocpsoft.prettytime.units;

public class Year extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Year() {
      this.setMillisPerUnit(31556925960L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Year";
   }
}
