package org.ocpsoft.prettytime.units;

public class Decade extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public Decade() {
      this.setMillisPerUnit(315569259747L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "Decade";
   }
}
