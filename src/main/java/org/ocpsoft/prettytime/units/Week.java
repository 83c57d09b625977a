package org.ocpsoft.prettytime.units;

public class Week extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Week() {
      this.setMillisPerUnit(1000 * 60 * 60 * 24 * 7);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Week";
   }
}
