#!/usr/bin/env bash
# Android resources and AAR classes for a plain Maven build (run by exec-maven-plugin
# in generate-sources, after maven-dependency-plugin:build-classpath has written the
# paths of all AAR dependencies, in resolution order, to target/aars.txt).
#  1. unzips each AAR to target/aar/<group>.<artifactId>-<version>/ and copies its classes.jar
#     (and libs/*.jar) into target/classes, which is on the class path of kotlinc,
#     javac and surefire (those of the previous run are removed first);
#  2. runs Debian's aapt over src/main/res + every AAR's res/ ->
#     target/generated-sources/r (R.java for the app package and every AAR package)
#     and target/app.ap_ (compiled resources, binary manifest, src/main/assets);
#  3. writes target/test-classes/com/android/tools/test_config.properties, which
#     Robolectric reads to find the manifest, the .ap_ and the R package.
# Usage: android-res.sh <basedir> <build directory>
set -euo pipefail
BASE=${1:?basedir}
TARGET=${2:?build directory}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
FW_API=${ANDROID_FRAMEWORK_API:-29}   # API level of $FW
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
AARS=$TARGET/aar
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
APK=$TARGET/app.ap_
IDS=$TARGET/aapt-ids/res

# package="..." of an AndroidManifest.xml (no pipe: pipefail + an early-exiting reader)
manifest_pkg() { sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q;}' "$1"; }

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }
[ -f "$TARGET/aars.txt" ] || { echo "$TARGET/aars.txt missing (maven-dependency-plugin build-classpath)" >&2; exit 1; }

mkdir -p "$CLASSES" "$AARS"
# remove the AAR classes of the previous run (dependencies may have changed since)
CLASS_LIST=$TARGET/aar-classes.txt
if [ -f "$CLASS_LIST" ]; then (cd "$CLASSES" && xargs -r -d '\n' rm -f -- < "$CLASS_LIST"); fi
: > "$CLASS_LIST"
res_dirs=()
lib_dirs=()
aar_files=()
IFS=: read -r -a aar_files < "$TARGET/aars.txt" || true
keep=()
for f in "${aar_files[@]}"; do
  [ -n "$f" ] || continue
  # <local repo>/<group path>/<artifactId>/<version>/<file>.aar -> <last group part>.<file>
  d=$AARS/$(basename "$(dirname "$(dirname "$(dirname "$f")")")").$(basename "$f" .aar)
  keep+=("$(basename "$d")")
  done_mark=$d/.unpacked-for-api$FW_API   # the rewrites below depend on the framework API
  if [ ! -f "$done_mark" ] || [ "$f" -nt "$done_mark" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt (v1) does not know some aapt2-isms of AARs' merged values files:
      # <id name="x"/> (lifecycle, savedstate), a format= on an android: attr inside a
      # <declare-styleable> (constraintlayout), a <dimen> given as a fraction (material
      # 1.6). Rewrite them.
      find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e '
        s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr\b([^>]*?)/>}{my $a=$1; $a=~s/\s+format="[^"]*"// if $a=~/name="android:/; "<attr$a/>"}ge;
        s{<dimen name="([^"]*)">(-?[0-9.]+%p?)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g' {} +
      # <macro> (material 1.7+) is unknown to aapt (v1): expand @macro/x references
      if grep -rqs '<macro ' "$d/res"; then
        find "$d/res" -name '*.xml' -print0 | xargs -0 perl -e '
          my %m; my @f = @ARGV;
          for my $f (grep { m{/values[^/]*/[^/]+\.xml$} } @f) {
            open my $h, "<", $f or die; local $/; my $t = <$h>;
            $m{$1} = $2 while $t =~ m{<macro name="([^"]+)">(.*?)</macro>}gs;
          }
          my $x = sub { my $s = shift; $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge; $s };
          for (1 .. 5) { $m{$_} = $x->($m{$_}) for keys %m }
          for my $f (@f) {
            open my $h, "<", $f or die; local $/; my $t = <$h>; close $h; my $o = $t;
            $t =~ s{[ \t]*<macro name="[^"]+">.*?</macro>\n?}{}gs;
            $t = $x->($t);
            if ($t ne $o) { open $h, ">", $f or die; print $h $t; close $h }
          }'
      fi
      # resources for an API above the framework's (-v30, -v31, ... for API 29) may use
      # attributes and colors that framework-res.apk lacks: drop them (the default
      # variants remain)
      for q in "$d"/res/*-v[0-9]*; do
        v=$(basename "$q" | sed -n 's/.*-v\([0-9][0-9]*\)\(-.*\)\{0,1\}$/\1/p')
        if [ -n "$v" ] && [ "$v" -gt "$FW_API" ]; then rm -rf "$q"; fi
      done
    fi
    touch "$done_mark"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -qo "$j" -d "$CLASSES"
      unzip -Z1 "$j" | grep -v '/$' >> "$CLASS_LIST" || true
    fi
  done
  has_res=false
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then has_res=true; res_dirs+=("$d/res"); fi
  # an R class for the AAR's package when it has resources or its R.txt names some
  # (its classes then refer to <package>.R.*, which the AAR does not ship)
  if $has_res || [ -s "$d/R.txt" ]; then
    pkg=$(manifest_pkg "$d/AndroidManifest.xml")
    if [ -n "$pkg" ]; then lib_dirs+=("$d"); fi
  fi
done
rm -f "$CLASSES/module-info.class"
# drop AARs unpacked by an earlier build that are no longer dependencies
declare -A kept=()
for n in "${keep[@]}"; do kept[$n]=1; done
for d in "$AARS"/*/; do
  n=$(basename "$d")
  [ -n "${kept[$n]:-}" ] || rm -rf "$d"
done

# aapt (v1) rejects a layout's @id/x that is declared by @+id/x only further down
# (material does that): declare every @+id of the app and of the AARs as an id
# resource in one extra res dir, given last (lowest priority).
mkdir -p "$IDS/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z0-9_.]+' --include='*.xml' "$APP_RES" "${res_dirs[@]}" || true; } \
    | sed 's|@+id/||' | sort -u | sed 's|.*|  <item type="id" name="&"/>|'
  echo '</resources>'
} > "$IDS/values/ids.xml"

app_pkg=$(manifest_pkg "$MANIFEST")

s_args=(-S "$APP_RES")
for r in "${res_dirs[@]}"; do s_args+=(-S "$r"); done
s_args+=(-S "$IDS")

rm -rf "$GEN" "$TARGET/aapt-symbols"; mkdir -p "$GEN" "$TARGET/aapt-symbols"
a_args=()
if [ -d "$BASE/src/main/assets" ]; then a_args=(-A "$BASE/src/main/assets"); fi
"$AAPT" package -f --auto-add-overlay --no-crunch \
  -M "$MANIFEST" "${s_args[@]}" "${a_args[@]}" -I "$FW" \
  -m -J "$GEN" -F "$APK" --output-text-symbols "$TARGET/aapt-symbols"

# An R class for every AAR package, as the Android build makes: the AAR's R.txt
# names the fields (AARs sharing a package: the union), the app's R.txt (every
# resource, final ids) gives the values. An AAR with res/ but no R.txt gets all.
declare -A txts=()
for d in "${lib_dirs[@]}"; do
  pkg=$(manifest_pkg "$d/AndroidManifest.xml")
  [ "$pkg" != "$app_pkg" ] || continue
  if [ -f "$d/R.txt" ]; then t=$d/R.txt; else t=$TARGET/aapt-symbols/R.txt; fi
  txts[$pkg]="${txts[$pkg]:-}${txts[$pkg]:+:}$t"
done
for pkg in "${!txts[@]}"; do
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  IFS=: read -r -a lib_txt <<< "${txts[$pkg]}"
  awk -v pkg="$pkg" '
    NR == FNR { app[$2 " " $3] = $0; next }
    ($2 " " $3) in app && !seen[$2 " " $3]++ {
      line = app[$2 " " $3]; split(line, f, " "); val = line
      sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
      body[f[2]] = body[f[2]] "    public static final " f[1] " " f[3] " = " val ";\n"
    }
    END {
      printf "/* generated by tools/android-res.sh from R.txt */\npackage %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (t in body) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", t, t, body[t]
      print "}"
    }' "$TARGET/aapt-symbols/R.txt" "${lib_txt[@]}" > "$out"
done

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$app_pkg
EOF
