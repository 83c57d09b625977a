package org.ocpsoft.prettytime.units;

public class Month extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Month() {
      this.b(2629743830L);
   }

   @Override
   protected String d() {
      return "Month";
   }
}
