package org.ocpsoft.prettytime.units;

public class Day extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Day() {
      this.b(1000L * 60L * 60L * 24L);
   }

   @Override
   protected String d() {
      return "Day";
   }
}
