#!/bin/sh
# Builds each stand-in C library: stubs/native/NAME/*.c becomes OUT/libNAME.so (OUT is $1, JAVA_HOME_DIR is $2).
out="$1"; jh="$2"
mkdir -p "$out"
for d in "$(dirname "$0")"/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$n.so" "$d"*.c -lm || exit 1
done
