package org.ocpsoft.prettytime.units;

public class Second extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Second() {
      this.setMillisPerUnit(1000L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Second";
   }
}
