/*
 * Final subclass of Main that adds nothing and inherits all its startup behaviour.
 */
package com.qualatec.j2me.M_meishimeikediyiqi;

import com.qualatec.j2me.Main;

public final class M_meishimeikediyiqi extends Main {
}
