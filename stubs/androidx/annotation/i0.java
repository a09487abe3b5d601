// Stand-in for AndroidX's obfuscated nullable annotation, as the first commit's files name it.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface i0 {
}
