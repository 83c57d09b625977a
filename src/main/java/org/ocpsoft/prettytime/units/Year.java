package org.ocpsoft.prettytime.units;

public class Year extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Year() {
      this.b(31556925960L);
   }

   @Override
   protected String d() {
      return "Year";
   }
}
