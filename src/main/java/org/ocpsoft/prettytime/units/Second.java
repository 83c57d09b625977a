package org.ocpsoft.prettytime.units;

public class Second extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Second() {
      this.b(1000L);
   }

   @Override
   protected String d() {
      return "Second";
   }
}
