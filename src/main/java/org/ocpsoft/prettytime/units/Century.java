package org.ocpsoft.prettytime.units;

public class Century extends g.a.a.g.c_2 implements g.a.a.e_2 {

   public Century() {
      this.b(3155692597470L);
   }

   @Override
   protected String d() {
      return "Century";
   }
}
