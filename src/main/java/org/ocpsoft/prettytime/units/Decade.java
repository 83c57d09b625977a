package org.ocpsoft.prettytime.units;

public class Decade extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Decade() {
      this.b(315569259747L);
   }

   @Override
   protected String d() {
      return "Decade";
   }
}
