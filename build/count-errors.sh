#!/bin/bash
# Reads the log of `mvn -P all-files compile` (file or stdin) and prints the javac error count per
# top folder of src/main/java (com/jalrolix/mocha/<folder>, com/<folder>, else the first folder).
grep -oE 'src/main/java/[^:]+\.java:\[[0-9]+,[0-9]+\] error:' "${1:-/dev/stdin}" \
  | sed -E 's#^src/main/java/##; s#\.java:.*##' \
  | awk '{ n = split($0, p, "/");
           if ($0 ~ /^com\/jalrolix\/mocha\//) k = (n > 4) ? "com/jalrolix/mocha/" p[4] : "com/jalrolix/mocha";
           else if (p[1] == "com") k = "com/" p[2];
           else k = (n > 1) ? p[1] : "(top)";
           c[k]++; t++ }
         END { for (k in c) printf "%7d  %s\n", c[k], k; printf "%7d  total\n", t }' \
  | sort -k2
