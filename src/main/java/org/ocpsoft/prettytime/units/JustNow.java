package org.ocpsoft.prettytime.units;

public class JustNow extends org.ocpsoft.prettytime.impl.ResourcesTimeUnit implements org.ocpsoft.prettytime.TimeUnit {

   public JustNow() {
      setMaxQuantity(1000L * 60L);
   }

   @Override
   protected String getResourceKeyPrefix() {
      return "JustNow";
   }
}
