/*
 * Checks LoginActivity, reached from the drawer's login item, along three paths. Phone sign-in
 * fills the number from the line read under READ_PHONE_STATE and confirms it with a verification
 * code. A missing permission brings a rationale and a request. E-mail registration and sign-in are
 * checked with their field validations. Each test starts signed out through Base, and login()
 * builds the screen from the intent MainActivity started.
 */
package com.galrevo.app.juegos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends Base {

    private static LoginActivity login() {
        MainActivity a = main().get();
        drawer(a, R.id.item_login);
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, siguiente(a)).setup().get();
        idle();
        return l;
    }

    @Test
    public void telefonoConCodigo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // This line number is what the phone field shows once the permission is granted.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+5491155550000");
        LoginActivity l = login();
        EditText codigo = vista(l, R.id.et_codigo);
        assertEquals("+5491155550000", texto(l, R.id.et_telefono));
        assertFalse(codigo.isEnabled());
        // The first tap asks to confirm the number. After the positive answer, the button's tag
        // becomes "obtener_codigo" and the code field is enabled.
        vista(l, R.id.btn_login).performClick();
        responder(DialogInterface.BUTTON_POSITIVE);
        assertEquals("obtener_codigo", vista(l, R.id.btn_login).getTag());
        assertTrue(codigo.isEnabled());
        // The verification code is taken from the last PhoneAuthProvider log line, keeping what
        // follows its final ": ".
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String recibido = sms.get(sms.size() - 1).msg.replaceAll(".*: ", "");
        // The wrong code always differs from the real one: "111111" if the real code is "000000",
        // otherwise "000000". It must leave no user signed in and the field enabled for another
        // try.
        codigo.setText(recibido.equals("000000") ? "111111" : "000000");
        vista(l, R.id.btn_login).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(codigo.isEnabled());
        codigo.setText(recibido);
        vista(l, R.id.btn_login).performClick();
        idle();
        assertTrue(l.isFinishing());
        assertEquals("+5491155550000", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
    }

    @Test
    public void sinPermisoLoExplicaYLoPide() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+5491100001111");
        // With a rationale due and no permission, a dialog explains why and the permission is
        // requested. The phone field stays empty until request code 1 reports the permission
        // granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        LoginActivity l = login();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(l).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", texto(l, R.id.et_telefono));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        l.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("+5491100001111", texto(l, R.id.et_telefono));
    }

    @Test
    public void correoValidaRegistraYEntra() {
        LoginActivity l = login();
        // The last child of campos_login's parent switches to the e-mail form, and the last child
        // among the e-mail fields is its submit button.
        ViewGroup raiz = (ViewGroup) vista(l, R.id.campos_login).getParent();
        raiz.getChildAt(raiz.getChildCount() - 1).performClick();
        idle();
        ViewGroup campos = (ViewGroup) vista(l, R.id.et_correo).getParent();
        View entrar = campos.getChildAt(campos.getChildCount() - 1);
        entrar.performClick();
        // The checks run in order: e-mail present, password present, password of at least 6
        // characters (12345 fails), then a matching repeat.
        assertEquals("escriba su correo", ShadowToast.getTextOfLatestToast());
        escribir(l, R.id.et_correo, "nuevo@correo.com");
        entrar.performClick();
        assertEquals("escriba su clave", ShadowToast.getTextOfLatestToast());
        escribir(l, R.id.et_clave, "12345");
        entrar.performClick();
        assertEquals("la clave debe tener al menos 6 caracteres", ShadowToast.getTextOfLatestToast());
        escribir(l, R.id.et_clave, "secreta1");
        escribir(l, R.id.et_claveRep, "secreta2");
        entrar.performClick();
        assertEquals("Error: Las claves no coinciden", ShadowToast.getTextOfLatestToast());
        // A mismatch leaves the fields editable for correction.
        assertTrue(vista(l, R.id.et_correo).isEnabled());
        escribir(l, R.id.et_claveRep, "secreta1");
        entrar.performClick();
        idle();
        // With matching passwords the account is created, and the screen finishes with that user
        // signed in.
        assertTrue(l.isFinishing());
        assertEquals("nuevo@correo.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        FirebaseAuth.getInstance().signOut();
        l = login();
        // opcion2 and login2 form the sign-in path and are called directly with a null view. A
        // wrong password shows the error toast and keeps the screen open, while the right one
        // finishes it.
        l.opcion2(null);
        idle();
        escribir(l, R.id.et_correo, "nuevo@correo.com");
        escribir(l, R.id.et_clave, "secreta9");
        l.login2(null);
        idle();
        assertEquals("Usuario o clave incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(l.isFinishing());
        escribir(l, R.id.et_clave, "secreta1");
        l.login2(null);
        idle();
        assertTrue(l.isFinishing());
    }
}
