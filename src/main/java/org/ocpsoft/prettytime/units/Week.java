package org.ocpsoft.prettytime.units;

public class Week extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Week() {
      this.b(1000 * 60 * 60 * 24 * 7);
   }

   @Override
   protected String d() {
      return "Week";
   }
}
