# Makes every R (the app's, the platform layer's and the libraries') and the resource package Robolectric reads.
set -e
S=""; for r in target/lib/aar/*/res target/lib/pulltorefresh/res target/lib/viewpagerindicator/res; do [ -d "$r" ] && S="$S -S $r"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.dalritra.android.me.core:com.handmark.pulltorefresh.library:com.viewpagerindicator:android.support.compat:android.support.coreui:android.support.coreutils:android.support.mediacompat:android.support.fragment:android.support.v7.recyclerview \
  -J target/generated-sources/r -F target/resources.ap_
