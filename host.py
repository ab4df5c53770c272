#!/usr/bin/env python3
"""Builds the plug-in, gathers a real Eclipse 4.37 IDE from Maven Central (the provided
dependencies of pom.xml) and starts it with the plug-in installed.

Usage: python3 host.py [workspace folder]   (default: target/workspace)"""
import glob, os, shutil, subprocess, sys, zipfile

top = os.path.dirname(os.path.abspath(__file__))
host = os.path.join(top, "target", "host")
plugins = os.path.join(host, "plugins")
workspace = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(top, "target", "workspace"))

shutil.rmtree(host, ignore_errors=True)
subprocess.run(["mvn", "-B", "-q", "-f", os.path.join(top, "pom.xml"), "package", "-DskipTests",
                "dependency:copy-dependencies", "-DincludeScope=provided", "-DoutputDirectory=" + plugins], check=True)

def manifest(jar):
    with zipfile.ZipFile(jar) as z:
        return z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace") if "META-INF/MANIFEST.MF" in z.namelist() else ""

def header(name, value):
    """One manifest header, wrapped at 72 bytes with a leading space."""
    line, out = f"{name}: {value}", []
    while len(line) > 72:
        out.append(line[:72])
        line = " " + line[72:]
    return "\n".join(out + [line]) + "\n"

# Central's batik jars carry no OSGi manifest: one directory bundle org.apache.batik.css holds them.
batik = os.path.join(plugins, "org.apache.batik.css_1.17.0")
os.makedirs(os.path.join(batik, "META-INF"))
classpath, packages = [], set()
for jar in sorted(glob.glob(os.path.join(plugins, "*.jar"))):
    if "Bundle-SymbolicName" in manifest(jar):
        continue
    name = os.path.basename(jar)
    if name.startswith(("batik-", "xmlgraphics-commons", "xml-apis-ext")):
        shutil.move(jar, batik)
        classpath.append(name)
        with zipfile.ZipFile(os.path.join(batik, name)) as z:
            packages.update(os.path.dirname(n).replace("/", ".") for n in z.namelist()
                            if n.endswith(".class") and "/" in n and not n.startswith("META-INF"))
    else:
        os.remove(jar)

def version(package):
    return "1.3.0" if package.startswith("org.w3c.css.sac") else "1.1.0" if package.startswith("org.w3c.") else "1.17.0"

with open(os.path.join(batik, "META-INF", "MANIFEST.MF"), "w") as f:
    f.write(header("Manifest-Version", "1.0") + header("Bundle-ManifestVersion", "2")
            + header("Bundle-SymbolicName", "org.apache.batik.css") + header("Bundle-Version", "1.17.0")
            + header("Bundle-ClassPath", ",".join(classpath))
            + header("Export-Package", ",".join(f'{p};version="{version(p)}"' for p in sorted(packages)))
            + header("DynamicImport-Package", "*"))

start = {"org.eclipse.equinox.common": "@2:start", "org.apache.felix.scr": "@2:start",
         "org.eclipse.equinox.event": "@2:start", "org.eclipse.core.runtime": "@start"}
bundles = glob.glob(os.path.join(top, "target", "net.sf.caltanix.ui-*.jar")) + [batik]
framework = None
for jar in sorted(glob.glob(os.path.join(plugins, "*.jar"))):
    name = os.path.basename(jar).rsplit("-", 1)[0]
    if name == "org.eclipse.osgi":
        framework = jar
    else:
        bundles.append(jar + start.get(name, ""))

conf = os.path.join(host, "configuration")
os.makedirs(conf)
with open(os.path.join(conf, "config.ini"), "w") as f:
    f.write("osgi.bundles=" + ",".join("reference:file:" + b for b in bundles) + "\n"
            "osgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n"
            "osgi.configuration.cascaded=false\n")
os.execvp("java", ["java", "-jar", framework, "-configuration", "file:" + conf, "-data", workspace, "-consoleLog"])
