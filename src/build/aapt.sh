#!/bin/bash
# Compile the app's and the AARs' resources with Debian's aapt (v1) and generate R.java.
# usage: aapt.sh <basedir> <builddir> <framework-res.apk> [testRuntimeR=true|false]
# Inputs : <builddir>/aar-files/<artifactId>.aar, <builddir>/aar-test-files/*.aar (dependency:copy-dependencies)
#          unzipped here to <builddir>/aar/<artifactId>/ and <builddir>/aar-test/<artifactId>/
# Outputs: <builddir>/resources.ap_          (binary resources for Robolectric, android_resource_apk)
#          <builddir>/generated-sources/r/    (R.java for the app + every library package with resources)
#          <builddir>/generated-res/values/public.xml (pins the ids of the hand-written R classes)
set -euo pipefail
BASE=$1; T=$2; FW=$3; TEST_RUNTIME_R=${4:-false}
AAR=$T/aar; GEN=$T/generated-sources/r; PUBRES=$T/generated-res
# Packages whose R class is hand-written in src/main/java: aapt must not generate them,
# and their ids are pinned with <public> entries derived from that R.java.
HANDWRITTEN="androidx.cardview"

TESTGEN=$T/generated-test-sources/r-override
rm -rf "$GEN" "$PUBRES" "$TESTGEN"; mkdir -p "$GEN" "$PUBRES/values" "$TESTGEN"

# --- unzip AARs (plexus-archiver, hence maven-dependency-plugin:unpack, knows no "aar") ---
for kind in aar aar-test; do
  [ -d "$T/$kind-files" ] || continue
  for f in "$T/$kind-files"/*.aar; do
    d="$T/$kind/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      # aapt v1 does not understand some aapt2-era XML in the AARs' res/values*:
      #  - <id name="x"/>                       -> <item type="id" name="x"/>
      #  - <attr name="android:x" format="..."/> inside declare-styleable (re-declaring a
      #    framework attr's format) -> drop the format ("has already been defined")
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        #  - forward references to ids declared later in the same file (aapt2 allows them):
        #    @id/x -> @+id/x in layouts and other XML files
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
    fi
  done
done

# --- public.xml from hand-written R classes ----------------------------------
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for pkg in $HANDWRITTEN; do
    f="$BASE/src/main/java/${pkg//.//}/R.java"
    [ -f "$f" ] || continue
    awk '
      match($0, /class [a-zA-Z_]+ *\{/) { t = substr($0, RSTART + 6); sub(/ *\{.*/, "", t) }
      # attr is skipped: aapt v1 always gives attr type id 0x01 and aborts with
      # "First type is not attr!" when public.xml pins attr to another type (e.g. 0x7f04....)
      t != "styleable" && t != "attr" && match($0, /int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/) {
        s = substr($0, RSTART + 4, RLENGTH - 5); n = s; sub(/ *=.*/, "", n); v = s; sub(/.*= */, "", v)
        if (v ~ /^0x/) id = v; else id = sprintf("0x%08x", v + 0)
        if (t == "style") gsub(/_/, ".", n)          # R.style.CardView_Dark -> CardView.Dark
        printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, id
      }' "$f"
  done
  echo '</resources>'
} > "$PUBRES/values/public.xml"

# --- library resource dirs and packages ----------------------------------------
S_ARGS=(); PKGS=()
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S_ARGS+=(-S "$d/res"); fi
  case " $HANDWRITTEN " in *" $pkg "*) [ "$TEST_RUNTIME_R" = true ] || continue;; esac
  if [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
done
PKGS+=(com.mopub.mobileads)  # R of the ad SDK stand-in (stubs/)
EXTRA=$(IFS=:; echo "${PKGS[*]}")

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  -S "$BASE/src/main/res" -S "$PUBRES" "${S_ARGS[@]}" \
  "${ASSETS[@]}" \
  -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

# Optional: an aapt-generated R for the hand-written packages, compiled as a TEST source only.
# target/test-classes precedes target/classes on the test class path, so at test time the
# libraries (e.g. CardView reading R.styleable.CardView) see ids that match resources.ap_,
# while src/main keeps compiling against the hand-written R.
{ set +x; } 2>/dev/null
for pkg in $HANDWRITTEN; do
  f="$GEN/${pkg//.//}/R.java"
  [ -f "$f" ] || continue
  mkdir -p "$TESTGEN/${pkg//.//}"; mv "$f" "$TESTGEN/${pkg//.//}/R.java"; rmdir "$(dirname "$f")"
done
