#!/bin/sh
# Runs Debian's aapt once: R.java for the app package (+ extra packages) and the
# compiled resource apk that Robolectric loads. Unpacked AARs under $AARS/<name>/
# contribute their res/ (as overlays, after the app's own res/) and, when their
# R.txt is non-empty, their manifest package to --extra-packages, so that
# e.g. android.support.v7.appcompat.R exists for the AAR's classes.
# usage: aapt-package.sh AAPT FRAMEWORK_APK MANIFEST RES_DIR AAR_DIR R_OUT APK_OUT EXTRA_PKGS [ASSETS_DIR]
set -eu
AAPT=$1 FW=$2 MANIFEST=$3 RES=$4 AARS=$5 ROUT=$6 APK=$7 EXTRA=${8:-} ASSETS=${9:-}
mkdir -p "$ROUT" "$(dirname "$APK")"
pkgs=$EXTRA
set -- -S "$RES"
if [ -d "$AARS" ]; then
  for d in "$AARS"/*/; do
    [ -d "$d" ] || continue
    if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
      set -- "$@" -S "${d}res"
    fi
    if [ -s "${d}R.txt" ] && [ -f "${d}AndroidManifest.xml" ]; then
      p=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      case ":$pkgs:" in *":$p:"*) ;; *) [ -n "$p" ] && pkgs="${pkgs:+$pkgs:}$p" ;; esac
    fi
  done
fi
echo "aapt-package: $(($# / 2)) res dir(s), extra packages: ${pkgs:-none}"
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then set -- "$@" -A "$ASSETS"; fi
if [ -n "$pkgs" ]; then set -- "$@" --extra-packages "$pkgs"; fi
exec "$AAPT" package -f -m --auto-add-overlay -J "$ROUT" -M "$MANIFEST" -I "$FW" "$@" -F "$APK"
