#!/usr/bin/env python3
"""Turns the AARs that Maven copied into target/aar into what a plain JVM build can use.

Every AAR's classes go into target/classes (the android-libs jar). Their res are rewritten where
Debian's aapt 10 can't read them, then compiled with the app's res into target/resources.ap_ and
one R.java per package (target/generated-sources/r). API 31+ framework names that aapt's API 29
framework-res.apk lacks come from a small extra "android" package whose ids are read from
android-all. Last, test_config.properties tells Robolectric where the manifest and APK are.
"""
import glob, os, re, shutil, subprocess, zipfile

here = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(here, "target")
app_main = os.path.normpath(os.path.join(here, "..", "src", "main"))
framework = "/usr/share/android-framework-res/framework-res.apk"
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")


def extract(aar):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    for item in jar.namelist():
                        if item.endswith("/") or item == "META-INF/MANIFEST.MF" or item.endswith("module-info.class"):
                            continue
                        out = os.path.join(classes, item)
                        os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, "wb") as f:
                            f.write(jar.read(item))
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not res:
            return None
        package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        for entry in res:
            out = os.path.join(res_root, name, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(z.read(entry))
        symbols = z.read("R.txt").decode() if "R.txt" in z.namelist() else ""
        return os.path.join(res_root, name, "res"), package, symbols


def patch(res_dir, macros):
    """The rewrites that let aapt 10 compile a library's res."""
    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        text = original = open(path, encoding="utf-8").read()
        folder = os.path.basename(os.path.dirname(path))
        if folder.startswith("values"):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]+"', r"\1", text)
            text = re.sub(r'<attr format="[^"]+" (name="android:[^"]+")', r"<attr \1", text)
        else:
            text = re.sub(r'"@id/', '"@+id/', text)
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        if text != original:
            open(path, "w", encoding="utf-8").write(text)


def collect_macros(res_dirs):
    macros = {}
    for res_dir in res_dirs:
        for path in glob.glob(os.path.join(res_dir, "values*", "*.xml")):
            for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', open(path, encoding="utf-8").read(), re.S):
                macros[name] = value.strip()
    return macros


def framework_ids(android_all, kind):
    out = subprocess.run(["javap", "-constants", "-classpath", android_all, "android.R$" + kind],
                         check=True, stdout=subprocess.PIPE, text=True).stdout
    return {n: int(v) for n, v in re.findall(r"int (\w+) = (-?\d+);", out)}


def android_extras(res_dirs, android_all):
    """The extra "android" package: API 31+ attrs and colours that framework-res.apk lacks."""
    dump = subprocess.run(["aapt", "dump", "resources", framework], check=True, stdout=subprocess.PIPE,
                          text=True).stdout
    known = set(re.findall(r"spec resource 0x\w+ android:(\w+/\w+)", dump))
    used = set()
    for res_dir in res_dirs:
        for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
            text = open(path, encoding="utf-8").read()
            used |= {"color/" + n for n in re.findall(r"@android:color/(\w+)", text)}
            used |= {"attr/" + n for n in re.findall(r'(?:name="android:|\?android:attr/|\?android:|android:)(\w+)', text)}
    missing = sorted(u for u in used if u not in known)
    ids = {"attr": framework_ids(android_all, "attr"), "color": framework_ids(android_all, "color")}
    values, public = [], []
    for item in missing:
        kind, name = item.split("/")
        if name not in ids[kind]:
            continue
        values.append(f'<attr name="{name}" format="float|dimension|color|reference|boolean|integer|string|enum|flags"/>'
                      if kind == "attr" else f'<color name="{name}">#ff808080</color>')
        public.append(f'<public type="{kind}" name="{name}" id="0x{ids[kind][name]:08x}"/>')
    extra = os.path.join(target, "android-extra")
    shutil.rmtree(extra, ignore_errors=True)
    os.makedirs(os.path.join(extra, "res", "values"))
    with open(os.path.join(extra, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    with open(os.path.join(extra, "res", "values", "values.xml"), "w") as f:
        f.write("<resources>\n" + "\n".join(values) + "\n</resources>\n")
    with open(os.path.join(extra, "res", "values", "public.xml"), "w") as f:
        f.write("<resources>\n" + "\n".join(public) + "\n</resources>\n")
    apk = os.path.join(target, "android-extra.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(extra, "AndroidManifest.xml"),
                    "-S", os.path.join(extra, "res"), "-F", apk], check=True)
    return apk


def library_r_classes(libraries):
    """Each library's R class holds the symbols of its R.txt, with the app's R values."""
    app_r = open(os.path.join(gen, "app", "R.java"), encoding="utf-8").read()
    app_r = re.sub(r"/\*.*?\*/", "", app_r, flags=re.S)
    declarations = {}
    for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", app_r, re.S):
        for statement in re.findall(r"public static final int(?:\[\])? [^;]+;", body):
            name = re.match(r"public static final int(?:\[\])? (\w+)", statement).group(1)
            declarations[(kind, name)] = statement
    by_package = {}
    for _, package, symbols in libraries:
        wanted = by_package.setdefault(package, set())
        wanted |= {tuple(line.split()[1:3]) for line in symbols.splitlines() if line.strip()}
    for package, wanted in by_package.items():
        kinds = {}
        for kind, name in sorted(wanted):
            if (kind, name) in declarations:
                kinds.setdefault(kind, []).append(declarations[(kind, name)])
        out = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n")
            for kind, statements in kinds.items():
                f.write(f"    public static final class {kind} {{\n")
                f.writelines(f"        {s}\n" for s in statements)
                f.write("    }\n")
            f.write("}\n")


def main():
    for d in (res_root, gen):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(gen)
    android_all = glob.glob(os.path.join(target, "aar", "android-all-*.jar"))[0]
    libraries = [r for r in (extract(a) for a in sorted(glob.glob(os.path.join(target, "aar", "*.aar")))) if r]
    res_dirs = [library[0] for library in libraries]
    macros = collect_macros(res_dirs)
    for res_dir in res_dirs:
        patch(res_dir, macros)
    extra = android_extras(res_dirs + [os.path.join(app_main, "res")], android_all)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(app_main, "AndroidManifest.xml"), "-S", os.path.join(app_main, "res")]
    for res_dir in res_dirs:
        command += ["-S", res_dir]
    command += ["--custom-package", "app", "-I", extra, "-I", framework,
                "-F", os.path.join(target, "resources.ap_"), "-J", gen]
    run = subprocess.run(command, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    if run.returncode:
        print(run.stdout)
        raise SystemExit("aapt failed")
    library_r_classes(libraries)
    config = os.path.join(classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_merged_manifest={os.path.join(app_main, 'AndroidManifest.xml')}\n"
                f"android_resource_apk={os.path.join(target, 'resources.ap_')}\n"
                "android_custom_package=app\n")


if __name__ == "__main__":
    main()
