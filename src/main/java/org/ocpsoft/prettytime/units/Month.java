package org.ocpsoft.prettytime.units;

public class Month extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Month() {
      this.setMillisPerUnit(2629743830L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Month";
   }
}
