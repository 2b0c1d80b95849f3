/*
 * Signs the user in with Firebase, either by phone number with an SMS code or by email and
 * password, and closes itself once a user exists. The phone field is prefilled from the device
 * line number when READ_PHONE_STATE is granted. An auth state listener lives between onStart and
 * onStop and finishes the activity as soon as a current user appears. The single login button runs
 * two steps, told apart by its tag: confirm the number, then submit the code. opcion2 swaps the
 * phone fields for an email fragment whose views login2 then looks up by id.
 */
package com.galrevo.app.juegos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.galrevo.app.juegos.fragmentos.LoginCorreoFragment;

import java.util.concurrent.TimeUnit;

public class LoginActivity extends AppCompatActivity {
    /**
     * Verification id from onCodeSent. enviarcodigo needs it to build the credential, and the
     * button only reaches the code step after it is set.
     */
    private String code_verify;
    private EditText telefono,codigo;
    private TextView mensaje;
    private Button btn_login;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener listener;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int TELEFONO_PERMISO =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        telefono = (EditText) findViewById(R.id.et_telefono);
        codigo = (EditText) findViewById(R.id.et_codigo);
        btn_login = (Button) findViewById(R.id.btn_login);
        mensaje = (TextView) findViewById(R.id.tv_mensaje) ;
        mAuth = FirebaseAuth.getInstance();

        // Because the listener is added in onStart, a user who is already signed in makes the
        // activity finish right after it starts.
        listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser() != null){
                    verMenuPrincipal();
                }
            }
        };

        // Runs once per creation, so the number is filled in before the user touches the form.
        obtenerNumero();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(listener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the add in onStart, so no callback reaches a stopped activity.
        removerListener();
    }

    private void removerListener(){
        if(listener != null){
            mAuth.removeAuthStateListener(listener);
        }
    }
    /*
    ******* OBTENER NUMERO CELULAR *******
     */
    public void obtenerNumero(){
        // When the permission is missing, the rationale dialog is shown only if the system asks
        // for it. The request is made in either case, so both prompts can appear together.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                PackageManager.PERMISSION_GRANTED){
            setNumero();
        } else {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)) {
                dialogoExplicarPermiso();
            }
            solicitarPermiso();
        }
    }
    public void setNumero(){
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The platform may return null or an empty string here. The field then stays empty, and
        // obtenerCodigo ignores an empty number.
        @SuppressLint("MissingPermission") String numero = tm.getLine1Number();
        telefono.setText(numero);
    }
    public void solicitarPermiso(){
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},TELEFONO_PERMISO);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only one permission is requested, so only the first result is checked. On denial the
        // field is left for manual entry.
        if(requestCode == TELEFONO_PERMISO && grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
            setNumero();
        }
    }
    private void dialogoExplicarPermiso(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle("Solicitar Permiso");
        b.setMessage("Usamos este permiso solamente para obtener su numero y ubicarlo en el campo solicitado.");

        b.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        b.create().show();
    }
    /*
    ******* VERIFICACION DEL NUMERO CON FIREBASE *******
     */
    public void login(View view){
        // A null tag means the first step (confirm number, send SMS). Once onCodeSent tags the
        // button, the same click submits the code instead.
        String tag = (String)view.getTag();
        if(tag==null){
            dialogoConfirmarNum();
        } else {
            enviarcodigo();
        }
    }
    private void dialogoConfirmarNum(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(false);
        b.setTitle("Confirmar numero");
        // The current field text is quoted back so the user can check the number before any SMS is
        // sent.
        b.setMessage("Se le enviara un SMS con el codigo de verificacion a: \'"
                .concat(telefono.getText().toString())
                .concat("' es correcto?"));

        b.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(LoginActivity.this,"En breve recibira un codigo de verificacion",Toast.LENGTH_LONG).show();
                obtenerCodigo();
            }
        });
        b.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        });
        b.create().show();
    }
    private void obtenerCodigo(){
        String tel = telefono.getText().toString();
        if(!TextUtils.isEmpty(tel)){
            // Number field and button are locked while Firebase verifies, and the message view
            // shows progress.
            telefono.setEnabled(false);
            btn_login.setEnabled(false);
            mensaje.setVisibility(View.VISIBLE);
            // 60 seconds is the auto-retrieval timeout. Passing the activity ties the callbacks to
            // its lifecycle.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(tel, 60, TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                    // Verified without typing the code (instant or automatic retrieval): sign in
                    // with the credential given here.
                    credenciales(phoneAuthCredential);
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    // Failure restores the first-step UI. The tag is still null, so the next click
                    // asks to confirm the number again.
                    e.printStackTrace();
                    btn_login.setEnabled(true);
                    telefono.setEnabled(true);
                    mensaje.setVisibility(View.GONE);
                }

                @Override
                public void onCodeAutoRetrievalTimeOut(String s) {
                    super.onCodeAutoRetrievalTimeOut(s);
                    // When this fires after onCodeSent, the tag stays set, so the re-enabled
                    // button still submits a typed code rather than resending.
                    btn_login.setEnabled(true);
                    telefono.setEnabled(true);
                    mensaje.setVisibility(View.GONE);
                }

                @Override
                public void onCodeSent(String verifyId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    super.onCodeSent(verifyId, forceResendingToken);
                    // Kept for enviarcodigo, which pairs it with the code the user types.
                    code_verify = verifyId;
                    // The SMS is on its way: the UI moves to the code step.
                    btn_login.setTag("obtener_codigo");
                    btn_login.setText("verificar");
                    btn_login.setEnabled(true);
                    codigo.setEnabled(true);
                    mensaje.setVisibility(View.GONE);
                }
            });
        }
    }
    public void enviarcodigo(){
        String cod = codigo.getText().toString();
        // An empty code field does nothing, and the inputs stay as they are.
        if(!TextUtils.isEmpty(cod)){
            // The credential combines the stored verification id and the typed code, then goes
            // through the same sign-in path as automatic verification.
            PhoneAuthCredential credencial = PhoneAuthProvider.getCredential(code_verify,cod);
            credenciales(credencial);
        }
    }
    /**
     * Both verification paths end here. Inputs are locked during sign-in; on failure the code
     * field and button are re-enabled so the user can retype, and on success verMenuPrincipal
     * closes the screen.
     */
    public void credenciales(PhoneAuthCredential credencial){
        codigo.setEnabled(false);
        mensaje.setVisibility(View.VISIBLE);
        btn_login.setEnabled(false);
        mAuth.signInWithCredential(credencial).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){
                    verMenuPrincipal();
                } else {
                    codigo.setEnabled(true);
                    btn_login.setEnabled(true);
                }
            }
        });
    }
    /**
     * Removes the listener before finishing so the auth callback does not handle the same sign-in
     * again. Finishing returns to MainActivity, whose onRestart rechecks the login.
     */
    public void verMenuPrincipal(){
        mensaje.setText("Exito, cargando....");
        removerListener();
        finish();
    }

    /**
     * Clears the phone widgets from campos_login and puts the email fragment in the same
     * container. The phone fields still reference the removed views.
     */
    public void opcion2(View view){
        LinearLayout contenido = (LinearLayout) findViewById(R.id.campos_login);
        contenido.removeAllViews();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.campos_login,new LoginCorreoFragment());
        ft.commit();
    }
    /* EMAIL - PASS **************
     *****************************/
    public void login2(View view){
        // These ids belong to the email fragment's layout, so this handler only works after
        // opcion2 has shown it.
        final EditText cor = (EditText)findViewById(R.id.et_correo);
        final EditText cla = (EditText)findViewById(R.id.et_clave);
        final EditText clar = (EditText)findViewById(R.id.et_claveRep);
        final String correo = cor.getText().toString();
        final String clave = cla.getText().toString();
        String claveRep = clar.getText().toString();
        // Checks run in order and stop at the first problem. The 6-character minimum is enforced
        // locally before Firebase is called.
        if(TextUtils.isEmpty(correo)){
            Toast.makeText(this,"escriba su correo",Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(clave)){
            Toast.makeText(this,"escriba su clave",Toast.LENGTH_SHORT).show();
        }else if(clave.length()<6){
            Toast.makeText(this,"la clave debe tener al menos 6 caracteres",Toast.LENGTH_SHORT).show();
        }else {
            cor.setEnabled(false);
            cla.setEnabled(false);
            clar.setEnabled(false);
            // An empty repeat field means sign in to an existing account, a different repeat is
            // rejected, and a matching one registers first. For example, clave "abcdef" with
            // repeat "" signs in, with "abcdeg" it shows the mismatch, and with "abcdef" it
            // creates the account.
            if(TextUtils.isEmpty(claveRep)){
                Toast.makeText(this,"Conectando...",Toast.LENGTH_SHORT).show();
                loginCorreo(correo,clave,cor,cla,clar);

            } else if(!clave.equals(claveRep)){
                Toast.makeText(this,"Error: Las claves no coinciden",Toast.LENGTH_SHORT).show();
                // The fields were locked above, so every path that does not end in sign-in must
                // unlock them again.
                cor.setEnabled(true);
                cla.setEnabled(true);
                clar.setEnabled(true);
            } else {
                FirebaseAuth fba =FirebaseAuth.getInstance();
                fba.createUserWithEmailAndPassword(correo,clave).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if(task.isSuccessful()){
                            Toast.makeText(LoginActivity.this,"Usted se registro exitosamente",Toast.LENGTH_SHORT).show();
                            // After registration the same sign-in routine runs, so success and
                            // failure are handled in one place.
                            loginCorreo(correo, clave, cor, cla, clar);
                        } else {
                            task.getException().printStackTrace();
                            Toast.makeText(LoginActivity.this,"Usted NO se registro exitosamente",Toast.LENGTH_SHORT).show();
                            cor.setEnabled(true);
                            cla.setEnabled(true);
                            clar.setEnabled(true);
                        }
                    }
                });
            }
        }
    }
    /**
     * The fields are passed as final parameters so the completion callback can unlock them when
     * sign-in fails.
     */
    private void loginCorreo(String correo, String clave,final EditText cor,final EditText cla,final EditText clar){
        FirebaseAuth fba =FirebaseAuth.getInstance();
        fba.signInWithEmailAndPassword(correo,clave).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){
                    Toast.makeText(LoginActivity.this,"exito",Toast.LENGTH_SHORT).show();
                    verMenuPrincipal();
                } else {
                    cor.setEnabled(true);
                    cla.setEnabled(true);
                    clar.setEnabled(true);
                    Toast.makeText(LoginActivity.this,"Usuario o clave incorrectos",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
