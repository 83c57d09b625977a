package org.ocpsoft.prettytime.units;

public class Millisecond extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Millisecond() {
      this.setMillisPerUnit(1);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Millisecond";
   }
}
