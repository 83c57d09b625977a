package org.ocpsoft.prettytime.units;

public class Millennium extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Millennium() {
      this.setMillisPerUnit((long) (31556926000000.0));
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Millennium";
   }
}
