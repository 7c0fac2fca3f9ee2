#!/usr/bin/env python3
"""Builds what the Android Gradle plugin would, for a Maven build run under Robolectric.

usage: android_build.py <project dir> <target dir> <framework-res.apk>

1. Unpacks each AAR of <target>/aars: its classes.jar (and libs/*.jar) into <target>/classes,
   its res/ into <target>/aar-res/<name>, rewritten so that Debian's aapt (v1) links it.
2. Links src/main/res with the libraries' res against framework-res.apk into
   <target>/resources.ap_ and writes R.java for the app and for each library package
   (a library's R holds only the names of its own R.txt) into <target>/generated-sources/r.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

project, target, framework = sys.argv[1:4]
aars = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
stamp = os.path.join(target, "aars.unpacked")
L_STAR = 0x0101063D  # android:lStar in android-all 15; framework-res.apk (API 29) lacks it
SKIPPED_FOLDERS = re.compile(r"-v(3[1-9]|[4-9]\d)\b")  # newer than the framework aapt links against

libs = []  # (package, res dir or None, R.txt text)


def rewrite_values(text, macros):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro\s+name=\"[^\"]+\"\s*>[^<]*</macro>", "", text)
    text = re.sub(r"<attr\s+format=\"[^\"]+\"\s+(name=\"android:)", r"<attr \1", text)
    text = re.sub(r"(<attr\s+name=\"android:[^\"]+\")\s+format=\"[^\"]+\"", r"\1", text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>\s*([\d.]+)%\s*</dimen>",
                  r'<item type="dimen" name="\1" format="fraction">\2%</item>', text)
    text = re.sub(r"<attr\s+name=\"android:lStar\"\s*/>", "", text)
    return re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
        for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
            path = os.path.join(target, "aar-jars", name + "-" + os.path.basename(jar))
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(z.read(jar))
            with zipfile.ZipFile(path) as cj:
                for entry in cj.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF/"):
                        cj.extract(entry, classes)
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if not res:
            libs.append((package, None, rtxt))
            return
        out = os.path.join(res_root, name)
        macros = {}
        for n in res:
            if n.startswith("res/values/") and n.endswith(".xml"):
                for m in re.finditer(r"<macro\s+name=\"([^\"]+)\"\s*>([^<]*)</macro>", z.read(n).decode("utf-8")):
                    macros[m.group(1)] = m.group(2).strip()
        for n in res:
            folder = n.split("/")[1]
            if SKIPPED_FOLDERS.search(folder):
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = rewrite_values(text, macros)
                else:
                    text = text.replace('"@id/', '"@+id/')
                    text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                data = text.encode("utf-8")
            path = os.path.join(out, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
        libs.append((package, os.path.join(out, "res"), rtxt))


def parse_rtxt(text):
    table = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, entries, merged, final):
    """entries: the (type, name) pairs of this package's R, in R.txt order."""
    by_type = {}
    for (kind, name) in entries:
        by_type.setdefault(kind, []).append(name)
    styleables = {}
    for name in by_type.get("styleable", []):
        if merged.get(("styleable", name), ("",))[0] == "int[]":
            styleables[name] = []
    for name in by_type.get("styleable", []):
        if name in styleables:
            continue
        parent = next((s for s in sorted(styleables, key=len, reverse=True) if name.startswith(s + "_")), None)
        if parent:
            styleables[parent].append(name[len(parent) + 1:])
    mod = "public static final" if final else "public static"
    lines = [f"package {package};", "", "public final class R {"]
    for kind in sorted(by_type):
        lines.append(f"  public static final class {kind} {{")
        if kind != "styleable":
            for name in by_type[kind]:
                if (kind, name) in merged:
                    lines.append(f"    {mod} int {name} = {merged[(kind, name)][1]};")
        else:
            for parent, children in styleables.items():
                values = merged[("styleable", parent)][1].strip("{} ").replace(" ", "").split(",")
                values = [v for v in values if v]
                ids = {}
                for child in children:
                    if ("styleable", parent + "_" + child) in merged:
                        idx = int(merged[("styleable", parent + "_" + child)][1])
                        ids[child] = int(values[idx], 16) if idx < len(values) else None
                    elif child == "android_lStar":
                        ids[child] = L_STAR
                ordered = sorted((v, c) for c, v in ids.items() if v is not None)
                lines.append(f"    {mod} int[] {parent} = {{ " + ", ".join(hex(v) for v, _ in ordered) + " };")
                for i, (_, child) in enumerate(ordered):
                    lines.append(f"    {mod} int {parent}_{child} = {i};")
        lines.append("  }")
    lines.append("}")
    path = os.path.join(gen, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("\n".join(lines) + "\n")


if not os.path.exists(stamp):
    shutil.rmtree(res_root, ignore_errors=True)
    for aar in sorted(os.listdir(aars)):
        if aar.endswith(".aar"):
            unpack(os.path.join(aars, aar))
    with open(stamp, "w") as f:
        f.write(repr(libs))
else:
    with open(stamp) as f:
        libs = eval(f.read())

symbols = os.path.join(target, "r-symbols")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(symbols, exist_ok=True)
manifest = os.path.join(project, "src", "main", "AndroidManifest.xml")
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
       "-I", framework, "-S", os.path.join(project, "src", "main", "res")]
assets = os.path.join(project, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
for _, res, _ in libs:
    if res:
        cmd += ["-S", res]
cmd += ["-m", "-J", symbols, "--output-text-symbols", symbols, "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)

merged = parse_rtxt(open(os.path.join(symbols, "R.txt")).read())
app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
write_r(app_package, list(merged), merged, True)
by_package = {}
for package, _, rtxt in libs:
    if package != app_package:
        by_package.setdefault(package, {}).update(parse_rtxt(rtxt))
for package, entries in by_package.items():
    if entries:
        write_r(package, list(entries), merged, False)
