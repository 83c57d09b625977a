package org.ocpsoft.prettytime.units;

public class Hour extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Hour() {
      this.b(1000L * 60L * 60L);
   }

   @Override
   protected String d() {
      return "Hour";
   }
}
