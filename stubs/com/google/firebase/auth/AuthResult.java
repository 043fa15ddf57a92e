// Stand-in for Firebase Authentication, which is not served: an anonymous sign-in gives a new user id.
package com.google.firebase.auth;

public interface AuthResult {
}
