package org.ocpsoft.prettytime.units;

public class Day extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Day() {
      this.setMillisPerUnit(1000L * 60L * 60L * 24L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Day";
   }
}
