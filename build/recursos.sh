#!/usr/bin/env bash
# Unpacks the AARs given as arguments (classes into target/classes), compiles the module's and the
# AARs' resources with Debian's aapt into target/resources.ap_ and the R classes into target/classes.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
alvo=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$alvo/aar" "$alvo/classes" "$alvo/r"
recursos=() pacotes=()
for aar in "$@"; do
  nome=$(basename "$aar" .aar)
  dir=$alvo/aar/$nome
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$alvo/classes"
  pacote=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pacote" ] && pacotes+=("$pacote")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=...>, format= on android: attrs, nor forward @id references.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's/<id name=/<item type="id" name=/g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
      -e 's/"@id\//"@+id\//g'
    recursos+=(-S "$dir/res")
  fi
done
extras=$(IFS=:; echo "${pacotes[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${recursos[@]}" -I "$framework" --extra-packages "$extras" -J "$alvo/r" -F "$alvo/resources.ap_"
find "$alvo/r" -name R.java > "$alvo/r/fontes.txt"
javac -nowarn -source 17 -target 17 -d "$alvo/classes" @"$alvo/r/fontes.txt"
